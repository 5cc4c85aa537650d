// Stand-in for CameraXExecutors.mainThreadExecutor() (executorsupport).
package executorsupport

import android.os.Handler
import android.os.Looper
import executor.CallbackExecutor

object ExecutorProvider {
    /** An executor that posts to the main Looper. */
    @JvmStatic
    fun get(): CallbackExecutor = CallbackExecutor(Handler(Looper.getMainLooper()))
}
