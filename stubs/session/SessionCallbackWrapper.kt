// Stand-in for CameraX's session state callback forwarder (session).
package session

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

/** Forwards a capture session's events to [delegate]. */
class SessionCallbackWrapper(@JvmField val delegate: Callback) {
    fun onClosed() = delegate.onClosed()

    interface Callback {
        fun onSurfacePrepared(session: CameraCaptureSession?, surface: Surface?) {}
        fun onClosed() {}
    }
}
