// Stand-in for CameraX's PreviewView (androidx.camera.view): the view that shows the camera preview.
package androidx.camera.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import app.dispatch.ProxyDispatcher
import camera.LiveState
import camera.VirtualCamera
import java.util.concurrent.atomic.AtomicReference
import preview.PreviewGeometry
import preview.PreviewMode
import preview.PreviewRenderer
import preview.StreamStateTracker
import preview.SurfaceRenderer

/**
 * a: implementation mode; b: renderer; c: overlay view; d and h: geometry; f: stream state;
 * g: active stream state tracker; i: camera info; l: the surface provider (the app's dispatcher).
 */
class PreviewView(context: Context) : FrameLayout(context) {
    @JvmField var a = PreviewMode.PERFORMANCE
    @JvmField val d = PreviewGeometry()
    @JvmField val h = d
    @JvmField var b: PreviewRenderer = SurfaceRenderer(this, d)
    @JvmField val c = View(context)
    @JvmField val f = LiveState().apply { setState(StreamStateTracker.IDLE) }
    @JvmField val g = AtomicReference<StreamStateTracker?>()
    @JvmField var i: VirtualCamera? = null
    // onSurfaceRequested does not depend on the dispatcher kind; 3 is one no other role uses.
    @JvmField val l: Preview.SurfaceProvider = ProxyDispatcher(3, this)

    val surfaceProvider: Preview.SurfaceProvider get() = l

    fun setImplementationMode(mode: PreviewMode) {
        a = mode
    }

    companion object {
        /** Whether a request is drawn through a TextureView: in COMPATIBLE mode. */
        @JvmStatic
        fun b(request: SurfaceRequest, mode: PreviewMode) = mode == PreviewMode.COMPATIBLE
    }
}
