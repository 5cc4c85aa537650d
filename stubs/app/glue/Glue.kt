// Stand-in for the CameraX pieces that the app's glue names in its own package (app.glue): the GL
// surface processor, the settable future's holder, a surface output and an output target.
package app.glue

import camera.DynamicRangeInfo
import futures.ResultSink
import gl.GlThreadProcessor

/** The single-surface GL processor: its renderer is initialised on its own GL thread. */
class GlSurfaceProcessor(dynamicRange: DynamicRangeInfo) : GlThreadProcessor(0) {
    private val initFuture = support.FutureAdapter.adapt(TaskDispatcher(this, dynamicRange))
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
