// Stand-in for CameraX's CameraCharacteristicsCompat (cameracompat): reads a camera's characteristics.
package cameracompat

import android.hardware.camera2.CameraCharacteristics

class CameraCharacteristicsWrapper(private val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}
