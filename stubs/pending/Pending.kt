// Stand-in for Guava's ListenableFuture as AndroidX uses it (pending.PendingResult).
package pending

import java.util.concurrent.Executor
import java.util.concurrent.Future

/** A future whose listeners run on their executor once it is done. */
interface PendingResult : Future<Any?> {
    fun addListener(listener: Runnable, executor: Executor)
}
