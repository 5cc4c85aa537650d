package callbacks

import app.tasks.SwitchRunnable

import functions.UnaryFunction

import net.dordevio.totp.QrScannerActivity

import scanner.ScanResultHandler

import vision.EventSource

/**
 * The QR screen's callbacks, chosen by [kind]: kind 2 gives the camera provider once CameraX has
 * started; kind 3 takes the barcodes of one frame.
 */
class ActivityCallback(val kind: Int, val activity: QrScannerActivity) : UnaryFunction, ScanResultHandler {

    override fun invoke(arg: Any?): Any? {
        if (kind == 2) return androidx.camera.lifecycle.c_2.g
        // The first barcode's raw value ends the screen, once only: the guard is the one that
        // finishWithError uses, so a scan and an error never both finish it.
        val value = ((arg as List<*>).firstOrNull() as EventSource?)?.getRawValue() ?: return null
        if (activity.finished.compareAndSet(false, true)) {
            activity.runOnUiThread(SwitchRunnable(activity, 12, value))
        }
        return null
    }
}
