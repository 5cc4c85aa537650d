// Stand-in for Guava's AsyncFunction as CameraX's recording code names it (async).
package async

import concurrent.PendingResult

interface FutureFunction {
    fun apply(recordingState: Any): PendingResult
}
