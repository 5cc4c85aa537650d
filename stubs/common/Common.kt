// Stand-in for small shared classes (common): the app-wide service client and the unmatched-branch error.
package common

import android.content.Context

/** The shared service client, bound to the application context. */
class AppService(val context: Context, val enabled: Boolean)

/** Thrown when a switch meets a value none of its branches handle. */
class UnmatchedBranchException : RuntimeException()
