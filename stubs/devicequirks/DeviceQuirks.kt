// Stand-in for CameraX's device quirks (devicequirks): the quirks this device has.
package devicequirks

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import quirks.QuirkSet

object DeviceQuirks {
    /** Named, comma separated, in the "camera.quirks" system property; none without it. */
    val quirks = QuirkSet(
        System.getProperty("camera.quirks", "").split(',').mapNotNull {
            when (it.trim()) {
                "ExtraCroppingQuirk" -> ExtraCroppingQuirk()
                "CaptureSessionOnClosedNotCalledQuirk" -> CaptureSessionOnClosedNotCalledQuirk()
                else -> null
            }
        }
    )
}
