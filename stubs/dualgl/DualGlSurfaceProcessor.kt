// Stand-in for CameraX's dual-surface GL processor (dualgl): a renderer initialised on its own GL thread.
package dualgl

import app.glue.TaskDispatcher
import camera.DynamicRangeInfo
import gl.GlThreadProcessor

class DualGlSurfaceProcessor(dynamicRange: DynamicRangeInfo) : GlThreadProcessor(4) {
    private val initFuture = support.FutureAdapter.adapt(TaskDispatcher(this, 2, dynamicRange))
}
