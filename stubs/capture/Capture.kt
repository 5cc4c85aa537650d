// Stand-in for CameraX's Camera2 capture internals (capture): sessions, their repository, zoom and surface listeners.
package capture

import android.hardware.camera2.TotalCaptureResult
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import camerabase.CaptureCallbackRegistry
import camerabase.DeferredSurface
import futures.FutureUtils
import pending.PendingResult
import requestoptions.OptionsBuilder
import session.SessionCallbackWrapper

typealias SurfaceRequestInfo = SurfaceRequest
typealias SurfaceListener = Preview.SurfaceProvider
typealias SessionOpener = CaptureSession
typealias SurfaceCaptureSession = CaptureSession

/** A capture session: tracked by its repository from prepare until it closes. */
class CaptureSession(
    @JvmField val repository: CaptureSessionRepository,
    @JvmField val sessionCallbacks: SessionCallbackWrapper,
) {
    @JvmField val lock = Any()
    @JvmField var surfaces: List<DeferredSurface>? = null

    fun prepare() {
        synchronized(repository.lock) { repository.trackedSessions.add(this) }
    }

    fun openFuture(): PendingResult = FutureUtils.completed(this)
}

class CaptureSessionRepository {
    @JvmField val lock = Any()
    @JvmField val trackedSessions = LinkedHashSet<CaptureSession>()

    /** The tracked sessions in the order they were added. */
    fun getSessions() = synchronized(lock) { ArrayList(trackedSessions) }
}

class CaptureControl {
    @JvmField val callbackHolder = CaptureCallbackRegistry()
}

interface RequestListener

interface ZoomControl {
    fun getMinZoom(): Float
    fun getMaxZoom(): Float
    fun addRequestOptions(builder: OptionsBuilder)
    fun resetZoom()
    fun onCaptureResult(partialResult: TotalCaptureResult)
}
