/*
 * Handles the camera permission answer and each camera frame for the scanner activity. If
 * permission is granted the camera starts; if it is refused the activity finishes with an error.
 * Frame analysis shares two atomic flags with the activity: finished stops all analysis, and
 * analyzing lets only one frame at a time reach the activity's scanner. Once a frame reaches the
 * scanner, its image proxy is handed to the completion listener, so on that path this method
 * neither closes the proxy nor clears analyzing.
 */
package app.bridge

import app.factory.ProviderFactory
import app.glue.CallbackDispatcher
import app.glue.TaskDispatcher
import callbacks.ActivityCallback

import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.common.InputImage

import net.dordevio.totp.QrScannerActivity
import net.dordevio.totp.R

class QrScannerCallbacks(val activity: QrScannerActivity) :
    ActivityResultCallback<Boolean>, ImageAnalysis.Analyzer {

    override fun onActivityResult(result: Boolean) {
        if (result) {
            activity.startCamera()
            return
        }
        val message = activity.getString(R.string.qr_camera_permission_denied)
        activity.finishWithError("QR_CAMERA_PERMISSION_DENIED", message)
    }

    override fun analyze(imageProxy: ImageProxy) {
        // Only one frame is analyzed at a time, and none once a scan has completed.
        if (activity.finished.get() || !activity.analyzing.compareAndSet(false, true)) {
            // Skipped frames must still be closed, since CameraX sends no further frames to the
            // analyzer until each proxy is closed.
            imageProxy.close()
            return
        }

        // The proxy may carry no media image; the fallback branch then undoes the gate set above.
        imageProxy.image?.let { image ->
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees
            // The frame's rotation is passed along so the scanner reads the image upright.
            val visionImage = InputImage.fromMediaImage(image, rotationDegrees)
            activity.scanner.process(visionImage)
                .addOnSuccessListener(CallbackDispatcher(4, ActivityCallback(3, activity)))
                .addOnFailureListener(ProviderFactory(7))
                .addOnCompleteListener(TaskDispatcher(activity, 6, imageProxy))
        } ?: run {
            // Clearing analyzing comes first; if it stayed true, every later frame would take the
            // skip path.
            activity.analyzing.set(false)
            imageProxy.close()
        }
    }
}
