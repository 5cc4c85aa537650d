// Stand-in for CameraX view internals (preview): PreviewView's renderers, stream state and callbacks.
package preview

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import androidx.camera.core.SurfaceRequest
import androidx.camera.view.PreviewView
import androidx.lifecycle.A_2
import app.dispatch.ProxyDispatcher
import app.glue.RunnableTask
import app.glue.TaskDispatcher
import camera.LiveState
import camera.TransformInfo
import camera.TransformInfoListener
import camera.VirtualCamera
import camerabase.CaptureCallbackRegistry
import camerabase.CaptureEventCallback
import completion.CompletionHandle
import io.sentry.n0_2
import io.sentry.y1_2
import java.util.concurrent.atomic.AtomicReference
import support.FutureAdapter

typealias SurfaceRequestCallback = CallbackBundle
typealias SurfacePreview = SurfaceRenderer
typealias TexturePreview = TextureRenderer

enum class PreviewMode { PERFORMANCE, COMPATIBLE }

/** Where the preview is drawn: the latest transform and the camera's sensor rect. */
class PreviewGeometry {
    @Volatile @JvmField var info: TransformInfo? = null
    @JvmField var sensorRect: Rect? = null
}

/** Three captured values; which ones depends on the callback they serve. */
open class CallbackBundle(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?) :
    y1_2, TransformInfoListener {

    /** Sentry (gesture listener, scope, transaction): a scope that already has a transaction keeps it. */
    override fun d(token: n0_2) {}

    /** Preview (dispatcher, camera, request): the view keeps the latest transform. */
    override fun updateImageFormat(format: TransformInfo) {
        view().d.info = format
    }

    /** Preview (dispatcher, tracker, camera): the surface is out of use, so the tracker stops following the camera. */
    fun onSurfaceNotInUse() {
        val view = view()
        val tracker = second as StreamStateTracker
        if (view.g.compareAndSet(tracker, null)) view.f.setState(StreamStateTracker.IDLE)
        (third as VirtualCamera).state.dropObserver(tracker)
    }

    private fun view() = (first as ProxyDispatcher).target as PreviewView
}

/** Completes [completer] with the first capture result and stops listening. */
class CallbackHolder(private val completer: CompletionHandle, private val registry: CaptureCallbackRegistry) :
    CaptureEventCallback {
    override fun onCaptureResult(result: TotalCaptureResult) {
        registry.removeCallback(this)
        completer.complete(result)
    }
}

interface CaptureOwner

/** PreviewView's stream state follows the camera: streaming while it is open. */
class StreamStateTracker(cameraInfo: Any?, private val streamState: LiveState, renderer: PreviewRenderer) : A_2 {
    override fun x(value: Any?) = streamState.setState(if (value == "OPEN") STREAMING else IDLE)

    companion object {
        const val IDLE = "IDLE"
        const val STREAMING = "STREAMING"
    }
}

/** Shows the preview in [view]; attachRequest gives a camera's surface request a surface to draw into. */
abstract class PreviewRenderer(@JvmField val view: PreviewView, @JvmField val geometry: PreviewGeometry) {
    abstract fun attachRequest(request: SurfaceRequest, listener: CallbackBundle)

    protected fun show(child: View) {
        if (child.parent == null) {
            view.removeAllViews()
            view.addView(child)
        }
    }
}

/** SurfaceView renderer: the request is handed to the surface callback on the main thread. */
class SurfaceRenderer(view: PreviewView, geometry: PreviewGeometry) : PreviewRenderer(view, geometry) {
    @JvmField val surfaceView = SurfaceView(view.context)
    @JvmField val surfaceCallback = SurfaceCallback(this)

    init {
        surfaceView.holder.addCallback(surfaceCallback)
    }

    override fun attachRequest(request: SurfaceRequest, listener: CallbackBundle) {
        show(surfaceView)
        surfaceView.post(RunnableTask(this, request, listener, 7))
    }
}

/** Gives the request the SurfaceView's surface once it exists at the requested size. */
class SurfaceCallback(@JvmField val owner: SurfaceRenderer) : SurfaceHolder.Callback {
    var request: SurfaceRequest? = null
    var listener: CallbackBundle? = null
    var targetSize: Size? = null
    var surfaceProvided = false
    var pendingCancel = false
    private var currentSize: Size? = null

    fun tryToComplete(): Boolean {
        val request = request ?: return false
        val surface = owner.surfaceView.holder.surface
        if (surfaceProvided || currentSize == null || currentSize != targetSize || surface == null || !surface.isValid) return false
        val listener = listener
        request.provideSurface(surface, owner.surfaceView.context.mainExecutor) { listener?.onSurfaceNotInUse() }
        surfaceProvided = true
        return true
    }

    /** Drops the current request; one that never got a surface is cancelled. */
    fun cleanup() {
        val request = request ?: return
        if (!surfaceProvided) request.cancel()
        this.request = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        currentSize = Size(width, height)
        tryToComplete()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        currentSize = null
        cleanup()
    }
}

/** TextureView renderer: provides a surface over the view's texture once it is available. */
class TextureRenderer(view: PreviewView, geometry: PreviewGeometry) : PreviewRenderer(view, geometry), TextureView.SurfaceTextureListener {
    lateinit var surfaceRequest: SurfaceRequest
    var surfaceReleased = false
    var nextFrameRef = AtomicReference<Any?>()
    val nextFrameCompleter get() = nextFrameRef
    private var listener: CallbackBundle? = null
    private val textureView = TextureView(view.context).also { it.surfaceTextureListener = this }

    override fun attachRequest(request: SurfaceRequest, listener: CallbackBundle) {
        surfaceRequest = request
        this.listener = listener
        show(textureView)
        textureView.surfaceTexture?.let(::provide)
    }

    private fun provide(texture: SurfaceTexture) {
        texture.setDefaultBufferSize(surfaceRequest.resolution.width, surfaceRequest.resolution.height)
        val surface = Surface(texture)
        val listener = listener
        FutureAdapter.adapt(TaskDispatcher(this, 5, surface)).addListener({
            surface.release()
            listener?.onSurfaceNotInUse()
        }, view.context.mainExecutor)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (::surfaceRequest.isInitialized) provide(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReleased = true
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        (nextFrameRef.getAndSet(null) as? CompletionHandle)?.complete(null)
    }
}
