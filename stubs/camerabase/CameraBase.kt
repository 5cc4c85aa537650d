// Stand-in for CameraX's base camera types (camerabase): events, capture callbacks, deferred surfaces.
package camerabase

import android.hardware.camera2.TotalCaptureResult
import android.util.ArrayMap
import android.view.Surface
import androidx.lifecycle.x_2
import java.util.concurrent.Executor

open class CameraEvent

fun interface EventForwarder {
    fun forwardEvent(event: CameraEvent)
}

fun interface CaptureEventCallback {
    fun onCaptureResult(result: TotalCaptureResult)
}

/** The capture callbacks and the executor each runs on. */
class CaptureCallbackRegistry {
    @JvmField val callbacks = HashSet<CaptureEventCallback?>()
    @JvmField val executors = ArrayMap<CaptureEventCallback?, Executor?>()

    fun addCallback(executor: Executor, callback: CaptureEventCallback) = synchronized(this) {
        callbacks.add(callback)
        executors[callback] = executor
    }

    fun removeCallback(callback: CaptureEventCallback) = synchronized(this) {
        callbacks.remove(callback)
        executors.remove(callback)
    }
}

/** A surface a session will use; release marks it no longer in use. */
open class DeferredSurface(@JvmField val surface: Surface?) {
    @Volatile
    var released = false
        private set

    fun release() {
        released = true
    }
}

class SurfaceClosedError(message: String, @JvmField val deferredSurface: DeferredSurface?) : Exception(message)

class StateLiveData : x_2()
