/*
 * Robolectric tests for view and host glue, run against the real MainApplication and its React
 * host. They cover fingerprint icon transitions, install-result logging, view-manager choice by
 * flag, script loading and frame tracing, tasks forwarded by case number, emoji font loading, a
 * lock signal and scanner setup. The host is shared through app.reactHost, and timed cases advance
 * the paused main looper with idle.
 */
package app

import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.*
import android.content.pm.*
import android.os.*
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS as LIGHT
import android.widget.*
import androidx.biometric.G_2
import androidx.fragment.app.p_2
import app.dispatch.ProxyDispatcher
import app.factory.ProviderFactory
import app.factory.ScannerFactory
import app.glue.*
import app.tasks.SwitchRunnable
import com.facebook.react.bridge.*
import com.facebook.react.devsupport.inspector.TracingState.*
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop.override
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.uimanager.W_2
import java.io.*
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*
import net.dordevio.totp.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ViewGlueTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val host get() = app.reactHost.value as ReactHostImpl
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun activity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun fingerprintIconFollowsTransitions() {
        val icon = ImageView(app)
        val text = TextView(app)
        // The expected text colours are the values put in W0 and X0: 2 in states 1 and 3 and 1 in
        // state 2, with the error icon shown only in state 2.
        val f = G_2(app, icon, text).apply { W0 = 1; X0 = 2 }
        val d = ProxyDispatcher(23, f)
        val shown = listOf(1, 2, 1, 3).joinToString {
            d.x(it)
            "${f.V0.y} ${text.currentTextColor} " + app.resources.getResourceEntryName(shadowOf(icon.drawable).createdFromResId)
        }
        assertEquals("1 2 fingerprint_icon, 2 1 fingerprint_error, 1 2 fingerprint_icon, 3 2 fingerprint_icon", shown)
        val before = icon.drawable
        d.x(2) // 3 -> 2 is no listed transition
        assertEquals(listOf(3, 1, before), listOf(f.V0.y, text.currentTextColor, icon.drawable))
        // The help text survives 1999 ms after x(1) and is gone at 2000 ms, so the clearing is
        // timed from that call, not from when the text was set.
        text.text = "help"
        idle(1500)
        d.x(1)
        idle(1999)
        assertEquals("help", text.text.toString())
        idle(1)
        assertEquals("", text.text.toString())

        val frag = p_2()
        val k = ProxyDispatcher(0, frag)
        val owner = Robolectric.buildActivity(androidx.activity.j_2::class.java).get()
        k.x(owner)
        // x accepts the owner at first; once K0 is true a null passes, but the owner is refused
        // with IllegalStateException.
        frag.K0 = true
        k.x(null)
        assertThrows(IllegalStateException::class.java) { k.x(owner) }
    }

    @Test
    fun installResultLogsItsNameAndSetsTheCode() {
        val r = androidx.profileinstaller.ProfileInstallReceiver()
        // A pending result gives setResultCode a place to store the code that each call sets.
        r.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
        val e = IOException()
        // Codes 9 and 12 log an empty message at debug level, which shows as a bare 3 in the
        // expected string.
        val logs = (1..12).map {
            ProxyDispatcher(0, r).onInstallResult(it, e)
            assertEquals(it, r.resultCode)
            ShadowLog.getLogsForTag("ProfileInstaller").last()
        }
        // 3 is debug, 6 error; _ stands for RESULT_
        assertEquals("3_INSTALL_SUCCESS 3_ALREADY_INSTALLED 3_UNSUPPORTED_ART_VERSION 3_NOT_WRITABLE 3_DESIRED_FORMAT_UNSUPPORTED " +
            "6_BASELINE_PROFILE_NOT_FOUND 6_IO_EXCEPTION 6_PARSE_EXCEPTION 3 3_INSTALL_SKIP_FILE_SUCCESS 3_DELETE_SKIP_FILE_SUCCESS 3",
            logs.joinToString(" ") { "${it.type}${it.msg}".replace("RESULT_", "_") })
        // Only codes 6, 7 and 8 log the exception; 5 and 9 log without it.
        assertEquals(listOf(null, e, e, e, null), logs.subList(4, 9).map { it.throwable })
    }

    @Test
    fun viewManagersFollowKindAndFlags() {
        // Cases 16 to 29 each give one manager; the names drop the React prefix and the Manager
        // suffix.
        val names = { (16..29).joinToString(" ") { ProviderFactory(it).get().javaClass.simpleName.removePrefix("React").removeSuffix("Manager") } }
        assertEquals("SafeAreaView ScrollView Switch SwipeRefreshLayout Image ModalHost DrawerLayout TextInput TextView " +
            "SelectableTextView View UnimplementedView HorizontalScrollView HorizontalScrollContainerView", names())
        // Override 0 puts a NestedScrollView manager in the list while TextView stays, and
        // override 1 brings in PreparedLayoutTextView.
        override(flags.FlagOverrides(0))
        assertTrue(names().matches(Regex(".* NestedScrollView .* TextView .*")))
        override(flags.FlagOverrides(1))
        assertTrue(" PreparedLayoutTextView " in names())
        val types = (ProviderFactory(0).getDefaultEventTypes() as JavaOnlyMap).toHashMap()
        assertEquals(mapOf("bubblingEventTypes" to W_2.a, "directEventTypes" to W_2.b), types)
    }

    @Test
    fun hostLoadsBundlesAndTracesFramesOnItsWindow() {
        val inst = host.instance
        val url = inst.a.b
        val d = ProxyDispatcher(0, inst)
        // A load from assets stores the script under the current URL. A file load sets the URL to
        // its own name. A split bundle is stored under its name without moving the URL, and
        // setSourceURLs takes the device URL.
        d.loadScriptFromAssets(app.assets, "assets://sentry.options.json", false)
        assertTrue("dsn" in inst.scripts[url.get()]!!)
        val file = File.createTempFile("main", ".js").apply { writeText("go") }
        d.loadScriptFromFile(file.path, "main", false)
        d.loadSplitBundleFromFile(file.path, "split")
        assertEquals(listOf("main", "go", "go"), listOf(url.get(), inst.scripts["main"], inst.scripts["split"]))
        d.setSourceURLs("device", "remote")
        assertEquals("device", url.get())

        // Reads the shadow window's private listener set by reflection to count frame-metrics
        // listeners.
        val frames = org.robolectric.util.ReflectionHelpers.getField<Set<*>>(shadowOf(activity().window), "onFrameMetricsAvailableListeners")
        val t = TaskDispatcher(host, 0, null)
        // Enabling tracing in CDP mode adds one listener on the activity window and makes host.t
        // non-null; disabling removes that listener and nulls host.t.
        t.onStateChanged(ENABLED_IN_CDP_MODE, false)
        assertEquals(listOf(1, true), listOf(frames.size, host.t != null))
        t.onStateChanged(DISABLED, false)
        assertEquals(listOf(0, null), listOf(frames.size, host.t))
    }

    @Test
    fun forwardingTasksReachTheirTargets() {
        val act = activity()
        val blob = com.facebook.react.modules.blob.BlobModule(host.context)
        SwitchRunnable(host.context, 1, blob).run()
        assertSame(host.context, blob.collectorContext)
        // Case 13 with dark-content sets the light status-bar appearance bit.
        SwitchRunnable(act, 13, "dark-content").run()
        assertEquals(LIGHT, act.window.insetsController!!.systemBarsAppearance and LIGHT)
        // Case 15 records the error of a task completed with an IOException on the host, and
        // throws IllegalStateException for an unfinished task.
        val task = b3.g<Any>().apply { complete(null, IOException(), false) }
        SwitchRunnable(host, 15, task).run()
        assertSame(task.c(), host.errors.last())
        assertThrows(IllegalStateException::class.java) { SwitchRunnable(host, 15, b3.g<Any>()).run() }
        val future = com.facebook.react.common.futures.SimpleSettableFuture<Any?>()
        SwitchRunnable(future, 21, Callable { 42 }).run()
        assertEquals(42, future.get())

        var got: List<Any?>? = null
        val args = Bundle().apply { putString("button_positive", "OK") }
        // Case 6 shows a dialog with the bundled positive label. A click, once idled, reaches the
        // callback as buttonClicked plus the button id.
        RunnableTask(dialoghelpers.DialogHelper(act), args, object : Callback { override fun invoke(vararg a: Any?) { got = a.toList() } }, 6).run()
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(listOf("buttonClicked", BUTTON_POSITIVE), got)
    }

    @Test
    fun emojiLoadsOnTheExecutorOrFailsThenShutsItDown() {
        var got: Any? = null
        val cb = object : util.EmojiLoadCallback {
            override fun onLoaded(r: Any?) { got = r }
            override fun onFailed(t: Throwable?) { got = t }
        }
        // Each load gets a fresh one-thread executor. awaitTermination succeeds only after
        // shutdown, so the task itself must shut the executor down, and the completed count shows
        // whether loading ran on it.
        fun load(tasks: Long): Any? {
            val ex = ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue())
            RunnableTask(shared.ContextHolder(app), cb, ex, 8).run()
            assertTrue(ex.awaitTermination(5, SECONDS))
            assertEquals(tasks, ex.completedTaskCount)
            return got.also { got = null }
        }
        // With no provider, nothing runs on the executor and onFailed gets the message below.
        assertEquals("EmojiCompat font provider not available on this device.", (load(0) as Throwable).message)
        // A system-flagged provider that answers the emoji font action lets the load run as one
        // task on the executor.
        shadowOf(app.packageManager).apply {
            addOrUpdateProvider(ProviderInfo().apply {
                authority = "f"; packageName = "f"; name = "F"; applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
            })
            addIntentFilterForProvider(ComponentName("f", "F"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        }
        assertNotNull(load(1))
    }

    @Test
    fun lockSignalsOnceAndScannerWrapsCameraFailure() {
        val lock = java.util.concurrent.locks.ReentrantLock()
        val cond = lock.newCondition()
        val flag = kotlin.jvm.internal.Ref.BooleanRef()
        val task = RunnableTask(lock, flag, cond, 9)
        // The main thread holds the lock, and await releases it, so the first thread can take the
        // lock and signal.
        lock.lock()
        Thread(task).start()
        assertTrue(cond.await(5, SECONDS))
        // A second run of the same task sends no signal within 300 ms, so the signal happens once.
        Thread(task).start()
        assertFalse(cond.await(300, MILLISECONDS))
        lock.unlock()
        assertTrue(flag.element)

        // With an empty hint set the camera is 640 px wide. Pointing camera.picture at an empty
        // PNG makes setup fail, and the property is cleared before the check so later tests do not
        // see it.
        assertEquals(640, ScannerFactory.create(app, null, LinkedHashSet<Any>()).camera.size().width)
        System.setProperty("camera.picture", File.createTempFile("none", ".png").path)
        val failed = runCatching { ScannerFactory.create(app, null, null) }
        System.clearProperty("camera.picture")
        assertTrue(failed.exceptionOrNull() is cameracore.SetupException)
    }
}
