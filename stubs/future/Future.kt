// Stand-in for CallbackToFutureAdapter's Completer and Resolver (future).
package future

import completion.CompletionHandle
import support.FutureAdapter

/** Completes its future once: the first set, setException or setCancelled wins, later ones return false. */
class Completer internal constructor(private val future: FutureAdapter) : CompletionHandle {
    fun set(value: Any?): Boolean = future.settle(FutureAdapter.DONE, value)
    fun setException(error: Throwable): Boolean = future.settle(FutureAdapter.FAILED, error)
    fun setCancelled(): Boolean = future.cancel(false)
    override fun complete(value: Any?) = set(value)
    override fun fail(error: Throwable) = setException(error)
}

/** Gets the completer of a new future; returns a label for it. */
interface FutureResolver {
    fun setFutureResult(completer: Completer): Any?
}
