/*
 * Settles the promise held in the scanner module's scanPromise when the scanner activity returns a
 * result. The field is read and cleared before the promise is resolved or rejected. Each stored
 * promise is therefore settled at most once, and a later duplicate result finds null and does
 * nothing.
 */
package app.bridge

import android.app.Activity
import android.content.Intent

import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise

import net.dordevio.totp.QrScannerModule

class QrScanResultListener(val scannerModule: QrScannerModule) : BaseActivityEventListener() {

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        // Results for any other request code are ignored and leave scanPromise as it is.
        if (requestCode != 7204) return
        val promise = scannerModule.scanPromise ?: return
        scannerModule.scanPromise = null

        if (resultCode == Activity.RESULT_OK) {
            val value = intent?.getStringExtra("net.dordevio.totp.extra.QR_VALUE")
            // A null intent, a missing extra and a whitespace-only value all reject with
            // QR_SCAN_EMPTY.
            if (value.isNullOrBlank()) {
                promise.reject("QR_SCAN_EMPTY", "The QR code scanner did not return a value.")
            } else {
                promise.resolve(value)
            }
            return
        }

        val errorCode = intent?.getStringExtra("net.dordevio.totp.extra.ERROR_CODE")
        val errorMessage = intent?.getStringExtra("net.dordevio.totp.extra.ERROR_MESSAGE")
        // A non-OK result with no intent or no error code counts as a cancellation. An error code
        // without a message falls back to the generic message.
        if (!errorCode.isNullOrBlank()) promise.reject(errorCode, errorMessage ?: "QR scanning failed.")
        else promise.reject("QR_SCAN_CANCELLED", "QR scanning was cancelled.")
    }
}
