// Stand-in for CameraX's future utilities (futures): Futures, FutureCallback, immediate futures.
package futures

import future.Completer
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import pending.PendingResult
import support.FutureAdapter
import taskutil.TaskSource

typealias ChainedFuture = chain.ChainedFuture
typealias ResultSink = Completer

/** Guava's AsyncFunction: turns a value into the next future. */
interface AsyncTransform {
    fun apply(result: Any?): PendingResult
}

/** Guava's FutureCallback. */
interface ResultCallback<V> {
    fun onSuccess(result: V)
    fun onFailure(th: Throwable)
}

/** Gets the completer of a new future; returns a label for it. */
interface FutureBinder {
    fun completeFuture(p: ResultSink): Any?
}

/** A future done at construction: kind 1 fails with [value] (a Throwable), any other kind succeeds with it. */
class ResolvedFuture(kind: Int, value: Any?) : FutureAdapter() {
    init {
        if (kind == 1) settle(FAILED, value as Throwable) else settle(DONE, value)
    }

    companion object {
        @JvmField
        val EMPTY = ResolvedFuture(0, null)
    }
}

/** Listener that hands a done future's value, or its failure, to the callback (kind 0, the only one used). */
class CallbackRunnable(private val future: Future<*>, kind: Int, private val callback: ResultCallback<*>) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val target = callback as ResultCallback<Any?>
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            target.onFailure(e.cause ?: e)
            return
        } catch (e: RuntimeException) {
            target.onFailure(e)
            return
        }
        target.onSuccess(value)
    }
}

/**
 * Work run on an executor by kind; kind 21, the only one used, is the app set ID retry through the
 * fallback client. This stand-in has no local ID store, so the retry fails its task.
 */
class DispatchRunnable(private val target: Any?, kind: Int, private val arg: Any?) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        (arg as TaskSource<Any?>).setException(IllegalStateException("No app set ID fallback for $target"))
    }
}

object FutureUtils {
    private val direct = Executor { it.run() }

    fun completed(value: Any?): PendingResult = ResolvedFuture(0, value)

    /**
     * Runs [transform] on the input's value on [executor]; the returned chain settles as the future it
     * makes. A failed or cancelled input fails or cancels the chain, and cancelling the chain cancels the input.
     */
    fun chainAsync(input: PendingResult, transform: AsyncTransform, executor: Executor): ChainedFuture {
        val output = ChainedFuture()
        val completer = output.completer!!
        input.addListener({
            try {
                val next = transform.apply(input.get())
                next.addListener({ copy(next, completer) }, direct)
            } catch (e: Throwable) {
                fail(e, completer)
            }
        }, executor)
        output.addListener({ if (output.isCancelled) input.cancel(false) }, direct)
        return output
    }

    private fun copy(source: Future<*>, to: Completer) {
        try {
            to.set(source.get())
        } catch (e: Throwable) {
            fail(e, to)
        }
    }

    private fun fail(e: Throwable, to: Completer) {
        when (e) {
            is CancellationException -> to.setCancelled()
            is ExecutionException -> to.setException(e.cause ?: e)
            else -> to.setException(e)
        }
    }
}
