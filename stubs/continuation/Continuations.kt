// Stand-in for Kotlin's continuation base classes under neutral names (continuation): a chain of steps.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package continuation

import contexts.ExecContext
import contexts.ResumeTarget
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class BaseContinuation(@JvmField val completion: Continuation<Any?>?) : ResumeTarget {
    /**
     * One step: takes the previous outcome (the value, or Result's failure as Kotlin passes it)
     * and returns this step's value, or COROUTINE_SUSPENDED when it will be resumed later.
     */
    abstract fun handleResult(result: Any?): Any?

    /** Runs this step and, while the completions are steps too, the ones after it. */
    final override fun resumeWith(result: Result<Any?>) {
        var step = this
        var outcome = result
        while (true) {
            val next = step.completion!!
            outcome = try {
                val value = step.handleResult(outcome.value)
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            if (next is BaseContinuation) {
                step = next
            } else {
                next.resumeWith(outcome)
                return
            }
        }
    }
}

/** A step bound to the context it was built with. */
abstract class ContextBoundContinuation(completion: Continuation<Any?>?, context: ExecContext?) : BaseContinuation(completion) {
    private val boundContext = context

    override val context: ExecContext
        get() = boundContext!!
}
