/*
 * Robolectric tests for the Sentry glue: scope cache files, the outbox sender, baggage, user and
 * context setters fed from React Native maps, number reading, scope callbacks, tracer callbacks, a
 * provider check and activity-bound helpers. dir is the scope cache directory under the app's
 * cache directory, and opts points cacheDirPath at its parent unless cache is false. logged counts
 * the "Sentry" log lines that contain a text, so each failure path can be checked to log exactly
 * once.
 */
package app

import android.app.Activity
import android.content.*
import android.net.Uri
import app.core.ObjectDispatcher
import app.glue.*
import com.facebook.react.bridge.JavaOnlyMap
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.capture.p_2
import io.sentry.android.replay.viewhierarchy.h_2
import io.sentry.cache.g
import io.sentry.cache.tape.*
import io.sentry.protocol.v
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import tracing.TraceContext
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SentryGlueTest {
    private val dir get() = File(RuntimeEnvironment.getApplication().cacheDir, "sentry/.scope-cache")
    private fun opts(cache: Boolean = true) = SentryAndroidOptions().apply { if (cache) cacheDirPath = dir.parent }
    private fun logged(text: String) = ShadowLog.getLogsForTag("Sentry").count { text in it.msg }

    @Test
    fun scopeCacheQueueConverterAndTraceFile() {
        val cache = g(opts())
        val file = File(dir, "breadcrumbs.json")
        // Kind 21 opens the breadcrumbs queue, which leaves an 8-byte file. queue.b writes a
        // breadcrumb and reads it back; malformed JSON reads as null and logs one "Error reading
        // entity".
        val queue = CallbackDispatcher(21, cache).f() as d<io.sentry.e_2>
        assertEquals(8L, file.length())
        val entry = File(dir, "entry")
        queue.b.f(io.sentry.e_2("tap", "ui"), entry.outputStream())
        assertEquals("ui", queue.b.g(entry.readBytes())!!.category)
        assertNull(queue.b.g("{tap".toByteArray()))
        assertEquals(1, logged("Error reading entity"))
        // Once the queue is closed, garbage in the file is replaced and the length returns to 8. A
        // directory in the file's place gives b_2 and one "Failed to create breadcrumbs" log, and
        // options without a cache directory also give b_2.
        queue.a.close()
        file.writeText("not a queue")
        CallbackDispatcher(21, cache).f()
        assertEquals(8L, file.length())
        file.delete()
        File(file, "x").mkdirs()
        assertTrue(CallbackDispatcher(21, cache).f() is b_2)
        assertEquals(1, logged("Failed to create breadcrumbs"))
        assertTrue(CallbackDispatcher(21, g(opts(false))).f() is b_2)
        val scope = b0_2()
        val trace = File(dir, "trace.json")
        // Kind 15 writes trace.json from the scope's ids. With a null first argument the op is
        // "default" and the origin is "auto"; with the X2_2 value the op "ui.load" is written.
        RunnableTask(cache, null, scope, 15).run()
        val json = JSONObject(trace.readText())
        assertEquals(listOf("${scope.s.traceId}", "${scope.s.spanId}", "default", "auto"),
            listOf("trace_id", "span_id", "op", "origin").map(json::getString))
        RunnableTask(cache, X2_2(v(), a3_2(), "ui.load", null), scope, 15).run()
        assertTrue("ui.load" in trace.readText())
    }

    @Test
    fun outboxSenderNeedsAnOutboxPath() {
        val o = opts()
        val scopes = d0_2(o)
        // The sender's directory is "outbox" beside the scope cache. Without a cache directory p
        // returns null and logs "No outbox dir path" once.
        assertEquals(File(dir.parent, "outbox"), ObjectDispatcher(0, o_2(o)).p(scopes, o)!!.dir)
        assertNull(ObjectDispatcher(0, o_2(opts(false))).p(scopes, o))
        assertEquals(1, logged("No outbox dir path"))
    }

    @Test
    fun baggageIsFilledOnce() {
        val o = L2_2().apply { dsn = "https://pub@o42.ingest.sentry.io/7"; release = "r1"; environment = "prod" }
        val scope = b0_2()
        val trace = TraceContext().apply { baggage.c = "x" }
        // The baggage is filled from the options and the scope. The public key and the org id 42
        // both come from the DSN, and transaction and sampled are left null; the value set in
        // baggage.c is cleared.
        TaskDispatcher(scope, 0, o).a(trace)
        assertEquals(mapOf("trace_id" to "${scope.s.traceId}", "public_key" to "pub", "release" to "r1",
            "environment" to "prod", "org_id" to "42", "transaction" to null, "sampled" to null),
            trace.baggage.a.mapKeys { it.key.removePrefix("sentry-") })
        assertNull(trace.baggage.c)
        scope.replayId = v()
        // A second call adds nothing even though replayId is now set, so the size stays 7. A fresh
        // TraceContext does get the replay id.
        TaskDispatcher(scope, 0, o).a(trace)
        assertEquals(7, trace.baggage.a.size)
        val other = TraceContext()
        TaskDispatcher(scope, 0, o).a(other)
        assertEquals(scope.replayId.toString(), other.baggage.a["sentry-replay_id"])
    }

    @Test
    fun userFromReactNativeMapsOrContext() {
        val scope = b0_2()
        val user = JavaOnlyMap().apply { putString("email", "a@b.c"); putString("id", "1") }
        user.putMap("geo", JavaOnlyMap().apply { putString("city", "Wien") })
        // Kind 17 sets the user from the first map, reading email, id and geo city, and takes the
        // data map from the second map, which keeps only its non-null entry. A null map clears the
        // user.
        scope.U(TaskDispatcher(user, 17, JavaOnlyMap().apply { putString("a", "x"); putNull("b") }))
        val u = scope.user!!
        assertEquals(listOf("a@b.c", "1", null, null, "Wien", null, mapOf("a" to "x")),
            listOf(u.a, u.b, u.c, u.d, u.f!!.a, u.f!!.b, u.g))
        scope.U(TaskDispatcher(null, 17, null))
        assertNull(scope.user)
        // Kind 0 stores the map under the "app" context key, and a null map removes that key.
        scope.U(TaskDispatcher(JavaOnlyMap().apply { putString("k", "v") }, 0, "app"))
        assertEquals(mapOf("k" to "v"), scope.contexts["app"])
        scope.U(TaskDispatcher(null, 0, "app"))
        assertFalse("app" in scope.contexts)
    }

    @Test
    fun numbersReadAsIntThenDoubleThenLong() {
        // 42 fits an Int, while 10000000000 overflows an Int and reads as a Double. The full-width
        // number also overflows an Int, and "4x" fails every parse.
        fun read(token: String) = TaskDispatcher(deserialize.NumberDeserializer(), 0, F0_2(token)).e()
        assertEquals(42, read("42"))
        assertEquals(1e10, read("10000000000"))
        // Only Long.parseLong reads full-width digits.
        assertEquals(10_000_000_000L, read("\uFF11" + "\uFF10".repeat(10)))
        assertThrows(NumberFormatException::class.java) { read("4x") }
    }

    @Test
    fun scopeKeptFirstSessionStartAndReplayId() {
        val scope = b0_2()
        val kept = java.util.concurrent.atomic.AtomicReference<b0_2>()
        // Kind 13 stores a copy of the scope, not the scope itself.
        scope.U(CallbackDispatcher(13, kept))
        assertNotSame(scope, kept.get())
        val start = W_2()
        // With no session nothing is recorded. The first session's start of 1000 is kept and the
        // later 2000 is ignored.
        for (t in listOf(0L, 1000L, 2000L)) {
            if (t > 0) scope.session = Session(java.util.Date(t))
            scope.U(CallbackDispatcher(14, start))
        }
        assertEquals(1000L, start.a.get())
        val changes = ArrayList<Pair<String?, String?>>()
        // Running kind 19 twice copies the strategy's replayId to the scope and reports one screen
        // change from null to "Main", with the package part of "app.Main" dropped. The test waits
        // on an empty task submitted through strategy.e.value before checking.
        val strategy = p_2(L2_2()) { old, new -> changes += old to new }
        strategy.replayId = v()
        scope.screen = "app.Main"
        repeat(2) { scope.U(CallbackDispatcher(19, strategy)) }
        strategy.e.value.submit {}.get()
        assertEquals(strategy.replayId, scope.replayId)
        assertEquals(listOf(null to "Main"), changes)
    }

    @Test
    fun tracerAndTransactionCallbacks() {
        val seen = ArrayList<W2_2>()
        val span = W2_2()
        // Each tracer calls kind 0's e with span, and every call hands span to the filter, which
        // is why seen holds four entries. The results are as follows: with one open child and f
        // false the tracer is finished, with f true it is not, and with g null and f.a true g
        // becomes "idle".
        fun tracer(g: String?, fin: Boolean, wait: Boolean, open: Boolean = false) = T2_2().apply {
            q = SpanFilter { seen += it }; r.g = g; r.f = fin; f.a = wait; f.b = "idle"
            if (open) c += W2_2()
            CallbackDispatcher(0, this).e(span)
        }
        assertTrue(tracer("ok", false, false, true).isFinished())
        assertFalse(tracer("ok", true, false, true).isFinished())
        assertEquals("idle", tracer(null, false, true).r.g)
        assertFalse(tracer(null, false, false).isFinished())
        assertEquals(List(4) { span }, seen)
        val t = T2_2()
        val scope = b0_2().apply { transaction = t }
        // Kinds 10, 11 and 17 clear the scope's transaction only when their transaction is the
        // scope's current one; kind 17 takes it from the gesture object's e.
        scope.Q(TaskDispatcher(T2_2(), 10, scope))
        assertSame(t, scope.transaction)
        scope.Q(TaskDispatcher(t, 10, scope))
        assertNull(scope.transaction)
        scope.transaction = t
        CallbackDispatcher(11, T2_2()).g(scope)
        assertSame(t, scope.transaction)
        CallbackDispatcher(11, t).g(scope)
        assertNull(scope.transaction)
        scope.transaction = t
        CallbackDispatcher(17, io.sentry.android.core.internal.gestures.g().apply { e = t }).g(scope)
        assertNull(scope.transaction)
    }

    @Test
    fun callingPackageUncheckedOnSdk35() {
        // The test passes when verifyCallingPackage returns without throwing for a provider with
        // minimal overrides.
        ObjectDispatcher(0, null).verifyCallingPackage(object : P_2() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun getType(u: Uri) = null
            override fun insert(u: Uri, v: ContentValues?) = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
    }

    @Test
    fun liveActivityGlue() {
        val live = Robolectric.buildActivity(Activity::class.java).setup().get()
        // F_2.e.d is nulled before the shake checks and again before the screenshot part.
        F_2.e.d = null
        fun shake(o: SentryAndroidOptions?, a: Activity? = live) = FeedbackShakeIntegration()
            .apply { c = o; d = WeakReference(a); CallbackDispatcher(0, this).b() }.e
        // Null options or a missing activity give false. The first call with both present gives
        // true, and the next call gives false.
        assertFalse(shake(null))
        assertFalse(shake(opts(), null))
        assertTrue(shake(opts()))
        assertFalse(shake(opts()))
        F_2.e.d = null
        val slot = arrayOfNulls<ByteArray>(1)
        // The overridden countDown asserts that slot[0] is already filled when kind 16 signals, so
        // the bytes are written before the latch opens.
        val latch = object : CountDownLatch(1) {
            override fun countDown() = assertNotNull(slot[0]).also { super.countDown() }
        }
        RunnableTask(slot, live, latch, 16).run()
        assertEquals(0L, latch.count)
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71), slot[0]!!.copyOf(4))
        val root = h_2(null)
        val view = live.window.decorView
        // Kind 14 adds one child node under root for the decor view.
        RunnableTask(io.sentry.android.replay.screenshot.g(), view, root, 14).run()
        assertSame(view, root.children.single().view)
        val kept = q0_2()
        // While the activity is alive, kind 0 keeps it. After finish, kind 0 leaves a null.
        TaskDispatcher(kept, 0, WeakReference(live)).b()
        assertSame(live, kept.a!!.get())
        val gone = q0_2()
        live.finish()
        TaskDispatcher(gone, 0, WeakReference(live)).b()
        assertNull(gone.a)
    }
}
