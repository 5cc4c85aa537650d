// Stand-in for CameraX's Camera2 quirks (androidx.camera.camera2.internal.compat.quirk).
package androidx.camera.camera2.internal.compat.quirk

import android.hardware.camera2.CameraCharacteristics
import android.util.Range
import cameracompat.CameraCharacteristicsWrapper

class ExtraCroppingQuirk

class CaptureSessionOnClosedNotCalledQuirk

/** [a] is the AE target FPS range to use: of the ranges up to 30 fps, the fastest, then the steadiest. */
class AeFpsRangeLegacyQuirk(characteristics: CameraCharacteristicsWrapper) {
    @JvmField
    val a: Range<Int>? = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
        ?.filter { it.upper <= 30 }
        ?.maxWithOrNull(compareBy({ it.upper }, { it.lower }))
}
