// Stand-in for a handler-backed executor (B): runs each command on its Handler's thread.
package B

import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

open class a_2(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) throw RejectedExecutionException("$handler is shutting down")
    }
}
