// Stand-in for CameraX's thread checks (F3): camera binding calls must run on the main thread.
package F3

import android.os.Looper

object a_2 {
    fun a() {
        check(Looper.getMainLooper().thread === Thread.currentThread()) { "Not in application's main thread" }
    }
}
