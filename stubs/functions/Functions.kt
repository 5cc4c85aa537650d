// Stand-in for the function objects that CameraX's future chains take (functions).
package functions

import arch.Mapper
import futures.AsyncTransform
import futures.FutureUtils
import pending.PendingResult

interface UnaryFunction {
    fun invoke(arg: Any?): Any?
}

/** Async step by kind; kind 1, the only one used, maps the value with its Mapper into a completed future. */
class SwitchFunction(private val kind: Int, private val target: Any?) : AsyncTransform {
    override fun apply(result: Any?): PendingResult = when (kind) {
        1 -> FutureUtils.completed((target as Mapper).apply_3(result))
        else -> throw UnsupportedOperationException("SwitchFunction kind $kind")
    }
}
