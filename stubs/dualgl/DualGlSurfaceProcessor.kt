// Stand-in for CameraX's dual-surface GL processor (dualgl): a renderer initialised on its own GL thread.
package dualgl

import app.glue.RunnableTask
import app.glue.TaskDispatcher
import camera.DynamicRangeInfo
import gl.GlRenderer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class DualGlSurfaceProcessor(dynamicRange: DynamicRangeInfo) {
    @JvmField val renderer = GlRenderer()

    @Volatile
    @JvmField
    var active = true
    private val glExecutor = Executors.newSingleThreadExecutor { Thread(it, "GL Thread").apply { isDaemon = true } }
    private val initFuture = support.FutureAdapter.adapt(TaskDispatcher(this, 2, dynamicRange))

    /** Runs [block] on the GL thread while active, [orElse] otherwise or once the thread is gone. */
    fun executeOrElse(block: Runnable, orElse: Runnable) = try {
        glExecutor.execute(RunnableTask(this, block, orElse, 4))
    } catch (e: RejectedExecutionException) {
        orElse.run()
    }
}
