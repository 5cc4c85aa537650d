// Stand-in for CameraX's runtime entry and setup errors (cameracore).
package cameracore

import android.content.Context
import camera.CameraRuntime

/** The CameraX runtime the camera provider initialises. */
class ProviderInitializer(context: Context) : CameraRuntime(context)

class SetupException(cause: Throwable) : Exception(cause)

class DeviceUnavailableException(cause: Throwable) : Exception(cause)
