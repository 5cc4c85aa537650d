/*
 * Reports app package details, device traits and launch-intent flags to React Native JavaScript,
 * both as module constants and through a promise-based call. Both paths build their values from
 * readAppInfo, which reads PackageInfo through the overload suited to the API level, and from
 * readScreenshotConfig, which reads extras from the shared MainActivity.launchIntent. The emulator
 * check gates both the screenshot demo flag and the release diagnostic, so on other devices the
 * flag is false and the diagnostic does nothing. Intent extras are read at the moment each method
 * runs.
 */
package net.dordevio.totp

import app.bridge.AppInfo
import app.bridge.ScreenshotConfig

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import io.sentry.Sentry
import io.sentry.SentryEvent

class AppInfoModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript reaches this module under the name AppInfo.
     */
    override fun getName(): String = "AppInfo"

    @ReactMethod
    fun emitReleaseDiagnostic() {
        // Only on an emulator launched with the diagnostic extra.
        if (!isEmulator()) return

        val intent = MainActivity.launchIntent
        // A null intent or a missing extra both give false, because the null-safe call yields null
        // and only a true result passes the == true check.
        val shouldEmit = intent?.getBooleanExtra("totp_release_diagnostic", false) == true

        if (shouldEmit) {
            // The event is posted to the main looper with a 2,000 ms delay, so this call returns
            // at once and the capture happens two seconds later; each call posts its own event.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // Sends a tagged test event to check the native Sentry setup.
                    val enabled = Sentry.isEnabled()
                    val event = SentryEvent(IllegalStateException("TOTP signed release diagnostic"))
                    event.setTag("is_test", "true")
                    event.setTag("diagnostic_source", "native")
                    // captureEvent returns the event id, which is logged together with the enabled
                    // flag so the log shows whether native Sentry was active.
                    val eventId = Sentry.captureEvent(event)
                    Log.i("TOTP_RELEASE_QA", "native_sentry_enabled=$enabled event_id=$eventId")
                },
                2_000L
            )
        }
    }

    @ReactMethod
    fun getAppInfo(promise: Promise) {
        try {
            val info = readAppInfo()
            val result = Arguments.createMap()
            result.putString("versionName", info.versionName)
            // The React map has no long type, so the code is sent as a double; values above 2^53
            // would lose precision.
            result.putDouble("versionCode", info.versionCode.toDouble())
            result.putString("packageName", info.packageName)
            val screenshotConfig = readScreenshotConfig()
            result.putBoolean("storeScreenshotDemo", screenshotConfig.enabled)
            result.putString("storeScreenshotLocale", screenshotConfig.locale)
            result.putString("storeScreenshotTheme", screenshotConfig.theme)
            promise.resolve(result)
        } catch (error: Exception) {
            // Any exception thrown while reading package info or intent extras rejects the promise
            // with this code instead of propagating to the bridge.
            promise.reject("APP_INFO_UNAVAILABLE", "Unable to read app package information.", error)
        }
    }

    override fun getConstants(): Map<String, Any> {
        val info = readAppInfo()
        val screenshotConfig = readScreenshotConfig()

        // isTablet compares the smallest width with 600 dp: a 411 dp phone gives false and an 800
        // dp tablet gives true. isFoldable is true when the model name contains fold in any letter
        // case, or when the hinge-angle sensor feature is present. locale is the first configured
        // locale, given as a BCP 47 tag.
        return mapOf(
            "versionName"           to info.versionName,
            "versionCode"           to info.versionCode.toDouble(),
            "packageName"           to info.packageName,
            "isEmulator"            to isEmulator(),
            "isTablet"              to (reactContext.resources.configuration.smallestScreenWidthDp >= 600),
            "isFoldable"            to (Build.MODEL.contains("fold", ignoreCase = true) ||
                                        reactContext.packageManager.hasSystemFeature("android.hardware.sensor.hinge_angle")),
            "locale"                to reactContext.resources.configuration.locales[0].toLanguageTag(),
            "diagnosticRequested"    to (isEmulator() &&
                                        MainActivity.launchIntent
                                            ?.getBooleanExtra("totp_release_diagnostic", false) == true),
            "storeScreenshotDemo"    to screenshotConfig.enabled,
            "storeScreenshotLocale"  to screenshotConfig.locale,
            "storeScreenshotTheme"   to screenshotConfig.theme
        )
    }

    /**
     * Uses the fixed string 0.2.0 when versionName is null and takes the version code from the
     * getter suited to the API level.
     */
    private fun readAppInfo(): AppInfo {
        val packageInfo = getPackageInfo()
        return AppInfo(
            versionName = packageInfo.versionName ?: "0.2.0",
            versionCode = getLongVersionCode(packageInfo),
            packageName = reactContext.packageName
        )
    }

    /**
     * API 33 and above take a PackageInfoFlags object, while older levels use the int-flag
     * overload; flags of 0 request no extra sections.
     */
    private fun getPackageInfo(): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reactContext.packageManager.getPackageInfo(
                reactContext.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            reactContext.packageManager.getPackageInfo(reactContext.packageName, 0)
        }

    /**
     * longVersionCode exists from API 28; on older levels the int versionCode is widened to Long.
     */
    private fun getLongVersionCode(packageInfo: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }

    /**
     * A single matching build property is enough to return true; for example, HARDWARE containing
     * ranchu alone suffices.
     */
    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.MODEL.contains("sdk_gphone") ||
            Build.MODEL.contains("Android SDK built for")

    private fun readScreenshotConfig(): ScreenshotConfig {
        // Screenshot settings come from the launch intent's extras.
        val intent = MainActivity.launchIntent
        // The demo flag needs both an emulator and the extra set to true. Locale and theme are
        // read in every case and become empty strings when the intent or the extra is absent.
        val enabled =
            isEmulator() &&
            intent?.getBooleanExtra("totp_store_screenshot_demo", false) == true
        val locale = intent?.getStringExtra("totp_store_screenshot_locale").orEmpty()
        val theme = intent?.getStringExtra("totp_store_screenshot_theme").orEmpty()

        return ScreenshotConfig(
            locale = locale,
            theme = theme,
            enabled = enabled
        )
    }
}
