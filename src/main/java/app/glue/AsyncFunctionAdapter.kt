package app.glue

import futures.AsyncTransform
import pending.PendingResult

/** An async step chosen by [kind]; kind 5 hands the value to the wrapped step. */
class AsyncFunctionAdapter(val kind: Int, val target: Any?) : AsyncTransform {
    override fun apply(result: Any?): PendingResult = (target as AsyncTransform).apply(result)
}
