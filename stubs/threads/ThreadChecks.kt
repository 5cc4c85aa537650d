// Stand-in for a thread check helper (threads).
package threads

import android.os.Looper

object ThreadChecks {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
