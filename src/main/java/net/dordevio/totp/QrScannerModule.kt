package net.dordevio.totp

import app.bridge.QrScanResultListener

import android.content.Intent

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Starts the native QR scanner screen and settles the scan's promise from its result, through
 * QrScanResultListener.
 */
class QrScannerModule(
    reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * The promise of the scan in progress; the result listener clears it when it settles it, and a
     * new scan rejects it as cancelled before taking its place.
     */
    var scanPromise: Promise? = null

    init {
        reactContext.addActivityEventListener(QrScanResultListener(this))
    }

    override fun getName(): String = "QrScanner"

    @ReactMethod
    fun scan(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.reject("QR_SCAN_UNAVAILABLE", "There is no screen to start the QR code scanner from.")
            return
        }
        scanPromise?.reject("QR_SCAN_CANCELLED", "QR scanning was cancelled.")
        scanPromise = promise
        // 7204 is the request code that QrScanResultListener answers.
        activity.startActivityForResult(Intent(activity, QrScannerActivity::class.java), 7204)
    }
}
