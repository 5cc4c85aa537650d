// Stand-in for a context holder (shared).
package shared

import android.content.Context

class ContextHolder(@JvmField val context: Context)
