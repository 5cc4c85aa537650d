// Stand-in for CameraX's executors (camerathreads): the main thread and a background pool.
package camerathreads

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

object CameraExecutors {
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val background by lazy { Executors.newCachedThreadPool { Thread(it, "CameraX-io").apply { isDaemon = true } } }

    @JvmStatic
    fun mainThread() = Executor { if (!main.post(it)) throw RejectedExecutionException("Main looper is quitting") }

    @JvmStatic
    fun executor(): Executor = background
}
