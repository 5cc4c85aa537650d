// Stand-in for CameraX core (androidx.camera.core): analyzer and surface provider interfaces, image proxies, surface requests.
package androidx.camera.core

import android.graphics.Rect
import android.media.Image
import android.util.Size
import android.view.Surface
import app.glue.TaskDispatcher
import camera.TransformInfo
import camera.TransformInfoListener
import camera.VirtualCamera
import completion.CompletionHandle
import e0.a_2
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import support.FutureAdapter
import x.l0_2

class ImageAnalysis private constructor() {
    interface Analyzer {
        fun analyze(imageProxy: ImageProxy)
    }
}

class Preview private constructor() {
    interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)

        /** Hands a request (an x.l0_2 seen as a SurfaceRequest) to onSurfaceRequested. */
        fun j(request: Any?) = onSurfaceRequested(request as SurfaceRequest)
    }
}

/** A camera frame; closing it gives its buffer back to the camera. */
interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

class ImageInfo(val rotationDegrees: Int, val timestamp: Long)

/**
 * A camera's request for a surface of [resolution]. completer settles the surface future: with the
 * surface once one is provided, or with null when none will be. The result listener hears when the
 * camera stops using the surface.
 */
class SurfaceRequest(resolution: Size, @JvmField val camera: VirtualCamera) : l0_2(resolution, true) {
    private val completerRef = AtomicReference<Any?>()
    private val released = AtomicBoolean()

    @Volatile
    private var cancelled = false

    init {
        // A kind without its own runInitTask branch (3) stores the completer in completerRef.
        FutureAdapter.adapt(TaskDispatcher(this, 3, completerRef))
    }

    val resolution: Size get() = b
    val completer: CompletionHandle get() = completerRef.get() as CompletionHandle

    fun provideSurface(surface: Surface?, executor: Executor, listener: a_2<Any?>) {
        val code = when {
            cancelled -> Result.REQUEST_CANCELLED
            surface == null -> Result.WILL_NOT_PROVIDE_SURFACE
            !completer.complete(surface) -> Result.SURFACE_ALREADY_PROVIDED
            else -> return a(surface, executor, listener)
        }
        executor.execute { listener.accept(Result(code, surface)) }
    }

    /** The listener gets the current transform at once, on [executor]. */
    fun setInfoListener(executor: Executor, listener: TransformInfoListener) {
        b(executor) { listener.updateImageFormat(it as TransformInfo) }
        val info = TransformInfo(Rect(0, 0, b.width, b.height), 0, camera.hasTransform())
        executor.execute { listener.updateImageFormat(info) }
    }

    fun cancel() {
        cancelled = true
    }

    /** The camera is done with the request: no surface is wanted any more, a provided one is handed back. */
    fun release() {
        if (!released.compareAndSet(false, true)) return
        cancel()
        completer.complete(null)
        val provided = surface ?: return
        val (executor, listener) = resultListener ?: return
        executor.execute { listener.accept(Result(Result.SURFACE_USED_SUCCESSFULLY, provided)) }
    }

    class Result(@JvmField val code: Int, @JvmField val surface: Surface?) {
        companion object {
            const val SURFACE_USED_SUCCESSFULLY = 0
            const val REQUEST_CANCELLED = 1
            const val SURFACE_ALREADY_PROVIDED = 3
            const val WILL_NOT_PROVIDE_SURFACE = 4
        }
    }
}
