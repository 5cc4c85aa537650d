// Stand-in for CameraX's Camera2 camera factory (cameras): opens the device's one camera.
package cameras

import android.content.Context
import camera.VirtualCamera
import cameracore.DeviceUnavailableException

/** Fails with DeviceUnavailableException when the camera cannot see its picture. */
class DeviceCameraFactory @Throws(DeviceUnavailableException::class) constructor(
    context: Context,
    threadConfig: Any?,
    availableCameras: LinkedHashSet<*>?,
) {
    @JvmField val camera = VirtualCamera()

    init {
        try {
            camera.size()
        } catch (e: RuntimeException) {
            throw DeviceUnavailableException(e)
        }
    }
}
