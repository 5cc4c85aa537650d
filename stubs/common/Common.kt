// Stand-in for small shared classes (common): the app-wide service client.
package common

import android.content.Context

/** The shared service client, bound to the application context. */
class AppService(val context: Context, val enabled: Boolean)
