// Stand-in for CameraX's FutureChain and its transform helper (chain): only what this app calls.
package chain

import app.dispatch.ProxyDispatcher
import future.Completer
import futures.AsyncTransform
import futures.FutureUtils
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import pending.PendingResult
import support.FutureAdapter

/** A future that forwards to its delegate; a new chain makes its own delegate and keeps its completer. */
class ChainedFuture private constructor(delegate: PendingResult?) : PendingResult {
    /**
     * Set once by the resolver (ProxyDispatcher.setFutureResult) when the chain makes its own future;
     * declared before delegate so that its null start comes first.
     */
    var completer: Completer? = null
    private val delegate: PendingResult = delegate ?: FutureAdapter.adapt(ProxyDispatcher(0, this))

    constructor() : this(null)

    override fun addListener(listener: Runnable, executor: Executor) = delegate.addListener(listener, executor)
    override fun cancel(mayInterruptIfRunning: Boolean) = delegate.cancel(mayInterruptIfRunning)
    override fun isCancelled() = delegate.isCancelled
    override fun isDone() = delegate.isDone
    override fun get(): Any? = delegate.get()
    override fun get(timeout: Long, unit: TimeUnit): Any? = delegate.get(timeout, unit)

    companion object {
        @JvmStatic
        fun wrap(future: PendingResult): ChainedFuture = future as? ChainedFuture ?: ChainedFuture(future)
    }
}

object FutureChains {
    /** The returned chain settles as the future that [function] makes from the input's value. */
    @JvmStatic
    fun transform(future: PendingResult, function: AsyncTransform, executor: Executor): ChainedFuture =
        FutureUtils.chainAsync(future, function, executor)
}
