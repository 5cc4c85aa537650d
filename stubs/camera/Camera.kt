// Stand-in for CameraX's camera internals (camera): the camera device, its frames, runtime and surface plumbing.
package camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.SurfaceRequest
import androidx.lifecycle.A_2
import androidx.lifecycle.z_2
import app.factory.ScannerFactory
import app.glue.TaskDispatcher
import camerabase.CameraEvent
import camerabase.DeferredSurface
import cameras.DeviceCameraFactory
import completion.CompletionHandle
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO
import pending.PendingResult
import support.FutureAdapter

typealias SurfaceRequestInfo = SurfaceRequest
typealias ImageFrame = ImageProxy

/**
 * The camera device: a back camera that sees the picture file named by the "camera.picture" system
 * property (PNG or JPEG), or a blank white picture without it. The file is read again when the
 * setting changes.
 */
class VirtualCamera {
    @JvmField val lensFacing = 1
    @JvmField val state = LiveState().apply { setState("CLOSED") }
    private var path: String? = null
    private var picture: Picture? = null

    @Synchronized
    private fun picture(): Picture {
        val setting = System.getProperty("camera.picture")
        picture?.let { if (setting == path) return it }
        val bitmap = if (setting == null) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        } else {
            // Read by the host JVM's image reader, so the pixels are real under any graphics mode.
            val image = ImageIO.read(File(setting)) ?: throw IllegalStateException("Cannot read camera picture $setting")
            val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
        }
        return Picture(bitmap).also { picture = it; path = setting }
    }

    fun size() = picture().bitmap.let { Size(it.width, it.height) }
    fun capture() = picture().let { PictureImage(it.bitmap, it.luma, it.chroma, System.nanoTime()) }

    /** The sensor is upright (orientation 0): frames turn against the target rotation (Surface.ROTATION_*). */
    fun rotationDegrees(targetRotation: Int) = (360 - targetRotation * 90) % 360
    fun hasTransform() = true
    fun getCameraInfo() = this
    fun getControl() = this
    fun getSensorRect() = size().let { Rect(0, 0, it.width, it.height) }
    fun getStateObservable() = state

    private class Picture(val bitmap: Bitmap) {
        val luma: ByteArray
        val chroma: ByteArray

        init {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
            // Luminance over a white background, so transparent parts read as white.
            luma = ByteArray(w * h) {
                val c = pixels[it]
                val y = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000
                val a = Color.alpha(c)
                ((y * a + 255 * (255 - a)) / 255).toByte()
            }
            chroma = ByteArray(((w + 1) / 2) * ((h + 1) / 2)) { 128.toByte() }
        }
    }
}

/**
 * One frame as a YUV_420_888 image: plane 0 holds the picture's luminance (pixel stride 1, row stride
 * width), planes 1 and 2 neutral chroma. [bitmap] is the picture itself, in colour.
 */
class PictureImage(
    @JvmField val bitmap: Bitmap,
    luma: ByteArray,
    chroma: ByteArray,
    private val timestamp: Long,
) : Image() {
    @Volatile
    private var closed = false
    private val planes = arrayOf<Plane>(
        BytePlane(luma, bitmap.width),
        BytePlane(chroma, (bitmap.width + 1) / 2),
        BytePlane(chroma, (bitmap.width + 1) / 2),
    )

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = bitmap.width
    override fun getHeight() = bitmap.height
    override fun getTimestamp() = timestamp
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> {
        check(!closed) { "Image is already closed" }
        return planes
    }

    override fun close() {
        closed = true
    }

    private class BytePlane(private val data: ByteArray, private val rowStride: Int) : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(data).asReadOnlyBuffer()
    }
}

/** The analyzer's frame over [frame]; the first close closes the image and runs [onClose]. */
class WrappedImageFrame(private val frame: Image, rotationDegrees: Int, private val onClose: Runnable) : ImageProxy {
    private val closed = AtomicBoolean()
    override val image: Image? get() = if (closed.get()) null else frame
    override val imageInfo = ImageInfo(rotationDegrees, frame.timestamp)

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            frame.close()
            onClose.run()
        }
    }
}

/** CameraX itself: initialised once on its own executor; [instance] is the last one initialised. */
open class CameraRuntime(@JvmField val context: Context) {
    val executor: Executor = Executors.newSingleThreadExecutor { Thread(it, "CameraX-core").apply { isDaemon = true } }

    @Volatile
    var factory: DeviceCameraFactory? = null
    private var initFuture: PendingResult? = null

    @Synchronized
    fun initialize(): PendingResult = initFuture ?: FutureAdapter.adapt(TaskDispatcher(this, 24, context)).also { initFuture = it }

    companion object {
        @Volatile
        @JvmStatic
        var instance: CameraRuntime? = null
    }
}

/** Makes the runtime's camera factory, then settles [completer]: null on success, the setup error otherwise. */
class CameraInitTask(
    private val runtime: CameraRuntime,
    private val context: Context?,
    private val executor: Executor,
    kind: Int,
    private val completer: CompletionHandle,
    private val startedAt: Long,
) : Runnable {
    override fun run() {
        try {
            runtime.factory = ScannerFactory.create(context ?: runtime.context, executor, LinkedHashSet<Any?>())
            CameraRuntime.instance = runtime
            Log.d("CameraX", "Initialized in ${SystemClock.elapsedRealtime() - startedAt} ms")
            completer.complete(null)
        } catch (e: Exception) {
            completer.fail(e)
        }
    }
}

/** Camera-side live value: setState sets it and tells the observers added with an executor. */
open class LiveState : z_2() {
    private val observers = ConcurrentHashMap<A_2, Executor>()

    fun setState(value: Any?) {
        set(value)
        observers.forEach { (observer, executor) -> executor.execute { observer.x(value) } }
    }

    fun addObserver(executor: Executor, observer: A_2) {
        observers[observer] = executor
        val current = value
        executor.execute { observer.x(current) }
    }

    fun dropObserver(observer: A_2) {
        observers.remove(observer)
    }
}

class SessionController(@JvmField val executor: Executor)

class DynamicRangeInfo(@JvmField val encoding: Int, @JvmField val bitDepth: Int)

class TransformInfo(val cropRect: Rect, val rotationDegrees: Int, val hasCameraTransform: Boolean)

fun interface TransformInfoListener {
    fun updateImageFormat(format: TransformInfo)
}

class BoundSurface(surface: Surface?) : DeferredSurface(surface)

class RelayedEvent : CameraEvent()

class DefaultEvent : CameraEvent()
