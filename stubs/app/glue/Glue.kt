// Stand-in for the CameraX pieces that the app's glue names in its own package (app.glue): the GL
// surface processor, the settable future's holder, a surface output and an output target.
package app.glue

import camera.DynamicRangeInfo
import futures.ResultSink
import gl.GlRenderer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/** The single-surface GL processor: its renderer is initialised on its own GL thread. */
class GlSurfaceProcessor(dynamicRange: DynamicRangeInfo) {
    @JvmField val renderer = GlRenderer()

    @Volatile
    @JvmField
    var active = true
    private val glExecutor = Executors.newSingleThreadExecutor { Thread(it, "GL Thread").apply { isDaemon = true } }
    private val initFuture = support.FutureAdapter.adapt(TaskDispatcher(this, dynamicRange))

    /** Runs [block] on the GL thread while active, [orElse] otherwise or once the thread is gone. */
    fun executeOrElse(block: Runnable, orElse: Runnable) = try {
        glExecutor.execute(RunnableTask(this, block, orElse, 0))
    } catch (e: RejectedExecutionException) {
        orElse.run()
    }
}

/** A settable future's state: the completer it is settled through. */
class SettableResult {
    var completer: ResultSink? = null
}

/** A surface output, closed through [closeCompleter]. */
class SurfaceOutputHolder {
    var closeCompleter: ResultSink? = null
}

/** An output that a map entry is dispatched to. */
class OutputTarget
