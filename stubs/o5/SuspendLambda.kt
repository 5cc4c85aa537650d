// Stand-in for Kotlin's suspend-lambda base under its obfuscated name (o5.g).
package o5

import continuation.BaseContinuation
import i5.k_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A step of a suspending block of [arity] arguments; it runs in its completion's context. */
abstract class g(@JvmField val arity: Int, completion: Continuation<Any?>?) : BaseContinuation(completion) {
    override val context: CoroutineContext
        get() = completion!!.context

    /** A fresh step for one call, with [value] as the block's receiver. */
    abstract fun e(value: Any?, completion: Continuation<*>): Continuation<k_2>

    /** Runs the step on [result]. */
    abstract fun j(result: Any?): Any?

    final override fun handleResult(result: Any?): Any? = j(result)
}
