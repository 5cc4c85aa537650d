// Stand-in for CameraX's GL renderer parts (gl): input formats, thread and state checks, the renderer.
package gl

import android.view.Surface
import app.glue.RunnableTask
import camera.DynamicRangeInfo
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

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

/** A GL surface processor's shared part: its renderer and the GL thread that RunnableTask [runKind] runs on. */
abstract class GlThreadProcessor(private val runKind: Int) {
    @JvmField val renderer = GlRenderer()

    @Volatile
    @JvmField
    var active = true
    private val glExecutor = Executors.newSingleThreadExecutor { Thread(it, "GL Thread").apply { isDaemon = true } }

    /** Runs [block] on the GL thread while active, [orElse] otherwise or once the thread is gone. */
    fun executeOrElse(block: Runnable, orElse: Runnable) = try {
        glExecutor.execute(RunnableTask(this, block, orElse, runKind))
    } catch (e: RejectedExecutionException) {
        orElse.run()
    }
}
