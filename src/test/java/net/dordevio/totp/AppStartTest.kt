/*
 * Robolectric tests of app start and the AppInfo native module. MainApplication's onCreate enables
 * Sentry, loads the architecture config and flags, and registers native modules, which the tests
 * call through the React host. launch starts MainActivity with typed extras that the module reads
 * back. startOver reruns onCreate on a fresh MainApplication so that mode and asset changes take
 * effect, and tests that change the mode restore it in a finally block.
 */
package net.dordevio.totp

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Looper

import app.factory.ProviderFactory
import app.glue.CallbackDispatcher

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.runtime.ReactHostImpl

import entry.ArchitectureConfig
import featureflags.FeatureFlags

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.v

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

import startup.StartupFlags

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val host get() = app.reactHost.value as ReactHostImpl

    /**
     * Only Boolean and String extras are handled; any other value fails the String cast.
     */
    private fun launch(vararg extras: Pair<String, Any>): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        for ((key, value) in extras) {
            if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value as String)
        }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun startRunsSentryFlagsAndHostThenKeepsTheLaunchIntent() {
        assertTrue(Sentry.isEnabled())
        assertTrue(ArchitectureConfig.loaded)
        assertTrue(StartupFlags.enabled)
        assertFalse(FeatureFlags.usePreparedTextLayout())
        assertNotNull(host.context.getNativeModule("AppInfo"))
        assertNotNull(host.context.getNativeModule("QrScanner"))
        assertNotNull(host.context.getNativeModule("RNKeychainManager"))

        // MainActivity keeps the launch intent at class level, so its extras stay readable after
        // setup.
        launch("totp_store_screenshot_locale" to "de")
        assertEquals("de", MainActivity.launchIntent!!.getStringExtra("totp_store_screenshot_locale"))
    }

    @Test
    fun getAppInfoResolvesWithThePackageAndTheLaunchExtras() {
        // An emulator-like fingerprint; no locale extra is given, so storeScreenshotLocale is
        // expected to be empty.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu")
        launch("totp_store_screenshot_demo" to true, "totp_store_screenshot_theme" to "dark")
        val promise = host.callMethod("AppInfo", "getAppInfo")!!
        val info = (promise.value as JavaOnlyMap).toHashMap()
        assertEquals("0.2.0", info["versionName"])
        // Numbers in the map compare as Double, hence 7.0.
        assertEquals(7.0, info["versionCode"])
        assertEquals("net.dordevio.totp", info["packageName"])
        assertEquals(true, info["storeScreenshotDemo"])
        assertEquals("dark", info["storeScreenshotTheme"])
        assertEquals("", info["storeScreenshotLocale"])
    }

    @Test
    fun getAppInfoRejectsWhenThePackageLookupFails() {
        launch()
        // Removing the app's own package makes the lookup fail, so the promise is rejected with a
        // code and no value.
        shadowOf(app.packageManager).removePackage(app.packageName)
        val promise = host.callMethod("AppInfo", "getAppInfo")!!
        assertEquals("APP_INFO_UNAVAILABLE", promise.code)
        assertNull(promise.value)
    }

    @Test
    fun getConstantsGivesElevenEntriesFromTheConfiguration() {
        launch("totp_release_diagnostic" to true)
        val constants = (host.context.getNativeModule("AppInfo") as AppInfoModule).getConstants()
        assertEquals(11, constants.size)
        assertEquals(false, constants["isEmulator"])
        // On the default fingerprint, diagnosticRequested is expected to be false even though the
        // diagnostic extra was passed.
        assertEquals(false, constants["diagnosticRequested"])
        assertEquals(false, constants["storeScreenshotDemo"])
        assertEquals(7.0, constants["versionCode"])
        assertEquals(app.resources.configuration.locales[0].toLanguageTag(), constants["locale"])
        assertEquals(app.resources.configuration.smallestScreenWidthDp >= 600, constants["isTablet"])
    }

    @Test
    fun releaseDiagnosticSendsARedactedTaggedEventTwoSecondsLater() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu")
        launch("totp_release_diagnostic" to true)
        host.callMethod("AppInfo", "emitReleaseDiagnostic")
        // The log line appears only at 2000 ms: there is nothing at 1999 ms and one line after one
        // more millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_999))
        assertTrue(ShadowLog.getLogsForTag("TOTP_RELEASE_QA").isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val line = ShadowLog.getLogsForTag("TOTP_RELEASE_QA").single().msg
        assertTrue(line, line.startsWith("native_sentry_enabled=true event_id="))
        // The event id must differ from v.b, the value captureEvent returns in the last test when
        // Sentry is off.
        assertNotEquals(v.b.toString(), line.substringAfter("event_id="))
    }

    @Test
    fun beforeSendTagsByTheSdkNameThenRedacts() {
        val event = SentryEvent(IllegalStateException("secret seed"))
        event.c = io.sentry.protocol.SdkVersion("sentry.native.android.react-native", "1")
        // An event whose SDK name marks the native React Native SDK gets the native and android
        // tags. Its exception message is replaced, and each frame's c is expected to be null.
        val sent = CallbackDispatcher(22, ProviderFactory(5)).c(event, io.sentry.I_2())!!
        assertEquals("native", sent.tags["event.environment"])
        assertEquals("android", sent.tags["event.origin"])
        val error = sent.d()!!.single()
        assertEquals("Redacted authenticator error", error.b)
        assertTrue(error.e!!.a!!.all { it.c == null })
    }

    /** Starts another MainApplication over [base], as Android does. */
    private fun startOver(base: Context) {
        val another = MainApplication()
        // attachBaseContext is protected on ContextWrapper, so reflection is needed to attach the
        // base before onCreate.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(another, base)
        another.onCreate()
    }

    @Test
    fun architectureModeChoosesTheFlagOverrides() {
        try {
            // CANARY turns on the nested scroll view flag but not prepared text layout, while
            // EXPERIMENTAL turns the latter on.
            ArchitectureConfig.mode = ArchitectureConfig.Mode.CANARY
            startOver(app)
            assertTrue(FeatureFlags.accessor.useNestedScrollViewAndroid())
            assertFalse(FeatureFlags.usePreparedTextLayout())
            ArchitectureConfig.mode = ArchitectureConfig.Mode.EXPERIMENTAL
            startOver(app)
            assertTrue(FeatureFlags.usePreparedTextLayout())
        } finally {
            // Restores the default mode and reruns start so later tests see the default flags.
            ArchitectureConfig.mode = ArchitectureConfig.Mode.DEFAULT
            startOver(app)
        }
    }

    @Test
    fun withoutTheOptionsFileSentryStaysOff() {
        // A context whose assets come from the system has no options file for Sentry to read.
        startOver(object : ContextWrapper(app) {
            override fun getAssets(): AssetManager = Resources.getSystem().assets
        })
        assertFalse(Sentry.isEnabled())
        assertEquals(v.b, Sentry.captureEvent(SentryEvent(IllegalStateException("x"))))
    }
}
