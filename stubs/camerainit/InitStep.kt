// Stand-in for CameraX's init chain step (camerainit): the step that waits for CameraX to initialise.
package camerainit

import camera.CameraRuntime
import futures.AsyncTransform
import futures.ResolvedFuture
import pending.PendingResult

/** Kind 3 (the only one used): whatever came before, the next future is the runtime's initialisation. */
class InitStep(kind: Int, private val runtime: CameraRuntime?) : AsyncTransform {
    override fun apply(result: Any?): PendingResult =
        runtime?.initialize() ?: ResolvedFuture(1, IllegalStateException("No CameraX runtime to initialize"))
}
