// Stand-in for CameraX's main-thread executor and an entry dispatcher (executor).
package executor

import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Posts every task to its Handler's Looper. */
class CallbackExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}

interface EntryDispatcher {
    fun dispatchEntry(target: Any?, entry: MutableMap.MutableEntry<*, *>?)
}
