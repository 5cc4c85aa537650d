// Stand-in for CameraX's GL renderer parts (gl): input formats, thread and state checks, the renderer.
package gl

import android.view.Surface
import camera.DynamicRangeInfo

enum class InputFormat { UNKNOWN, DEFAULT, YUV }

object GlChecks {
    fun checkInitialized(initialized: Boolean, expected: Boolean) =
        check(initialized == expected) { if (expected) "GlRenderer is not initialized" else "GlRenderer is already initialized" }

    fun checkGlThread(glThread: Thread?) =
        check(glThread === Thread.currentThread()) { "Method call must be made on the GL thread" }
}

/** Renderer state: init binds it to the calling (GL) thread; activateProgram uses the current input format. */
class GlRenderer {
    @Volatile
    var initialized = false
        private set
    var glThread: Thread? = null
        private set
    var inputFormat = InputFormat.UNKNOWN
    var currentOutput: Surface? = null
    var programFormat: InputFormat? = null
        private set

    fun init(dynamicRange: DynamicRangeInfo?) {
        GlChecks.checkInitialized(initialized, false)
        require(dynamicRange == null || dynamicRange.bitDepth == 8 || dynamicRange.bitDepth == 10) {
            "Unsupported bit depth ${dynamicRange?.bitDepth}"
        }
        glThread = Thread.currentThread()
        inputFormat = InputFormat.DEFAULT
        initialized = true
    }

    fun activateProgram(output: Surface?) {
        GlChecks.checkGlThread(glThread)
        currentOutput = output
        programFormat = inputFormat
    }
}
