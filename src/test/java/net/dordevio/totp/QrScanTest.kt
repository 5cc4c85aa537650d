/*
 * Drives the QR scan flow under Robolectric: calling scan on the "QrScanner" module through the
 * React host must start an activity for result with code 7204, and the test then builds
 * QrScannerActivity from that intent, runs it and hands its result back to MainActivity, checking
 * the value or code and message the promise settles with. startScan must run before openScanner
 * and deliver, because it sets main and scanIntent, which both read. The picture for the camera
 * goes through the JVM-wide camera.picture property, set per test and cleared after each one. The
 * last test calls QrScanResultListener directly to check how request and result codes settle the
 * module's promise.
 */
package net.dordevio.totp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import app.bridge.QrScanResultListener

import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.runtime.ReactHostImpl

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QrScanTest {

    /**
     * A getter rather than a stored value, so each read fetches the application of the test that
     * is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val host get() = app.reactHost.value as ReactHostImpl
    /**
     * Set only by startScan; reading main or scanIntent before it throws.
     */
    private lateinit var main: MainActivity
    private lateinit var scanIntent: Intent

    /** Starts a scan from the module, as the JavaScript side does, and gives its promise. */
    private fun startScan(): PromiseImpl {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The !! fails the test when the call gives back no promise.
        val promise = host.callMethod("QrScanner", "scan")!!
        // Takes the start that scan recorded, so a later read here would not see it again.
        val started = shadowOf(main).nextStartedActivityForResult
        // 7204 is the only request code the result listener acts on; the last test shows code 1
        // left unsettled.
        assertEquals(7204, started.requestCode)
        scanIntent = started.intent
        return promise
    }

    private fun openScanner(): ActivityController<QrScannerActivity> =
        Robolectric.buildActivity(QrScannerActivity::class.java, scanIntent).setup()

    /** Hands the scanner's result back to the launcher, as Android does. */
    private fun deliver(scanner: Activity) {
        // The scanner's finish leaves its result code and intent on its shadow, which is passed to
        // the launcher under scanIntent's request code.
        val result = shadowOf(scanner)
        shadowOf(main).receiveResult(scanIntent, result.resultCode, result.resultIntent)
    }

    /**
     * Robolectric drops the main looper's pending work between tests, so an unfinished camera
     * start would leave the shared provider future pending; a new process starts without one.
     */
    @Before
    fun forgetCameraProvider() {
        androidx.camera.lifecycle.c_2.g.b = null
    }

    @After
    fun clearPicture() {
        // System properties outlive a test, so a picture left set would reach the tests that set
        // none.
        System.clearProperty("camera.picture")
    }

    @Test
    fun scanResolvesWithTheTextOfTheQrCodeTheCameraSees() {
        val text = "otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        val picture = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // A set matrix cell becomes a black pixel (0) and a clear one white, giving the camera a
        // dark-on-light code.
        for (y in 0 until 300) for (x in 0 until 300) picture.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(picture, "png", file)
        System.setProperty("camera.picture", file.path)
        // Granted beforehand, so the scanner goes straight to the camera instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        val promise = startScan()
        val scanner = openScanner().get()
        awaitFinish(scanner)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        deliver(scanner)
        // The promise must resolve with the exact encoded text.
        assertEquals(text, promise.value)
    }

    @Test
    fun aCameraThatCannotStartRejectsAsUnavailable() {
        // A path with no file behind it; the test expects this to end as QR_CAMERA_UNAVAILABLE
        // with the camera error string.
        System.setProperty("camera.picture", "/nonexistent/picture.png")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val promise = startScan()
        val scanner = openScanner().get()
        awaitFinish(scanner)
        deliver(scanner)
        assertEquals("QR_CAMERA_UNAVAILABLE", promise.code)
        assertEquals(app.getString(R.string.qr_scan_camera_error), promise.message)
    }

    /** Runs the main looper until the screen finishes, while the camera works on its threads. */
    private fun awaitFinish(scanner: Activity) {
        // After 60 seconds the loop gives up without failing; the assertions that follow then
        // report what went wrong.
        val deadline = System.currentTimeMillis() + 60_000
        while (!scanner.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeping lets the camera's own threads progress between passes over the main looper.
            Thread.sleep(20)
        }
    }

    @Test
    fun deniedPermissionRejectsWithItsCode() {
        val promise = startScan()
        val controller = openScanner()
        // No permission was granted in this test, so the scanner must have asked for one.
        val request = shadowOf(controller.get()).lastRequestedPermission
        controller.get().onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(controller.get().isFinishing)
        deliver(controller.get())
        assertEquals("QR_CAMERA_PERMISSION_DENIED", promise.code)
        assertEquals(app.getString(R.string.qr_camera_permission_denied), promise.message)
    }

    @Test
    fun cancelRejectsAsCancelledAndDestroyStopsTheScanner() {
        val promise = startScan()
        val controller = openScanner()
        // single fails unless exactly one child is a TextView with the cancel string.
        val root = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val cancel = (0 until root.childCount).map(root::getChildAt)
            .single { it is TextView && it.text == app.getString(R.string.native_scanner_cancel) }
        // After the layout pass, the frame is a square below the header, at most 320 - 48 wide.
        shadowOf(Looper.getMainLooper()).idle()
        // The frame is taken to be the root's second child.
        val frame = root.getChildAt(1).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, frame.gravity)
        assertEquals(frame.width, frame.height)
        assertTrue(frame.width in 48..272)
        cancel.performClick()
        assertTrue(controller.get().isFinishing)
        deliver(controller.get())
        assertEquals("QR_SCAN_CANCELLED", promise.code)
        controller.destroy()
        // Shows that destroying the screen shuts down the executor used for frame analysis.
        assertTrue(controller.get().analysisExecutor.isShutdown)
    }

    @Test
    fun aSecondScanRejectsTheFirstAsCancelled() {
        val first = startScan()
        // The second call starts no screen here; it only has to replace the first promise, which
        // is rejected while the second stays pending.
        val second = host.callMethod("QrScanner", "scan")!!
        assertEquals("QR_SCAN_CANCELLED", first.code)
        assertEquals(false, second.isSettled)
    }

    @Test
    fun resultListenerSettlesOnceByCode() {
        val module = QrScannerModule(host.context)
        val listener = QrScanResultListener(module)
        fun settle(requestCode: Int, resultCode: Int, data: Intent?): PromiseImpl {
            val promise = PromiseImpl()
            // Each call installs a fresh promise, so one case's settling cannot carry over to the
            // next.
            module.scanPromise = promise
            listener.onActivityResult(Activity(), requestCode, resultCode, data)
            return promise
        }
        assertEquals(false, settle(1, Activity.RESULT_OK, null).isSettled)
        // A value of just a space counts as empty, so blank text is rejected like a missing one.
        assertEquals("QR_SCAN_EMPTY",
            settle(7204, Activity.RESULT_OK, Intent().putExtra("net.dordevio.totp.extra.QR_VALUE", " ")).code)
        // A cancelled result that carries an error code rejects with that code and a general
        // message.
        val failed = settle(7204, Activity.RESULT_CANCELED,
            Intent().putExtra("net.dordevio.totp.extra.ERROR_CODE", "QR_CAMERA_UNAVAILABLE"))
        assertEquals("QR_CAMERA_UNAVAILABLE", failed.code)
        assertEquals("QR scanning failed.", failed.message)
        assertEquals("QR_SCAN_CANCELLED", settle(7204, Activity.RESULT_CANCELED, null).code)
        // Once it has settled a promise, the listener clears the module's field.
        assertNull(module.scanPromise)
    }
}
