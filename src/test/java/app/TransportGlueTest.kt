/*
 * Robolectric tests for transport, storage and bridge glue. Dispatcher wrappers are tested as they
 * build and prune an event store, send gzipped JSON over HTTP, open databases, forward results to
 * consumers, prefetch images, make binder calls and pass calls on to analytics recorders. Outside
 * parties are stood up locally: an HttpServer on a loopback port, a Binder whose onTransact reads
 * the parcel, and Robolectric shadows for location and usage stats.
 */
package app

import android.app.usage.UsageStatsManager
import android.content.ContextWrapper
import android.database.DatabaseUtils
import android.location.*
import android.net.Uri
import android.os.*
import app.core.ObjectDispatcher
import app.dispatch.ProxyDispatcher
import app.glue.*
import app.tasks.SwitchRunnable
import app.text.ClientHolder
import binderservice.*
import binderservice.BinderProxy
import clocks.UptimeClock
import com.facebook.imagepipeline.request.ImageRequest.CacheChoice
import com.facebook.react.bridge.*
import com.facebook.react.modules.image.ImageLoaderModule
import com.sun.net.httpserver.HttpServer
import fontui.FontCallbackHandler
import fonts.*
import functional.ValueConsumer
import holders.ValueHolder
import image.prefetch.PrefetchImagesTask
import inject.InstanceHolder
import io.appmetrica.analytics.*
import io.appmetrica.analytics.billing.impl.*
import io.appmetrica.analytics.billinginterface.internal.*
import io.appmetrica.analytics.idsync.impl.*
import io.appmetrica.analytics.idsync.internal.model.*
import io.appmetrica.analytics.impl.*
import io.appmetrica.analytics.location.impl.u_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.net.*
import java.util.zip.*
import json.*
import keys.UriKey
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import payload.BatchedRequest
import sqlconn.HelperConnection
import sqlhelper.OpenHelper
import store.*
import support.*
import taskutil.TaskSource
import timing.WallClock
import transport.HttpBackend
import vision.*

@RunWith(RobolectricTestRunner::class)
class TransportGlueTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    // Runs block, requires it to throw IllegalArgumentException and returns that exception's
    // message.
    private fun msg(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message

    @Test
    fun getBuildsStoreAndCleanUpDeletesOldEvents() {
        // Case 12 over an InstanceHolder yields a triple of the context, a wall clock and an
        // uptime clock.
        val c = ProxyDispatcher(12, InstanceHolder(ctx)).get() as CompoundValue
        assertTrue(c.first === ctx && c.second is WallClock && c.third is UptimeClock)
        val store = ProxyDispatcher(0, ValueHolder(SchemaHelper(ctx, null))).get() as EventStore
        val db = store.getDatabase()
        // Inserts rows aged 30, 8, 6 and 0 days, one day being 86,400,000 ms. execute removes the
        // two oldest and returns that count, so the cut-off lies between 6 and 8 days.
        for (days in listOf(30, 8, 6, 0)) {
            db.execSQL("INSERT INTO events (transport_name, timestamp_ms, uptime_ms) VALUES ('t', ${System.currentTimeMillis() - days * 86_400_000L}, 0)")
        }
        assertEquals(2, ProxyDispatcher(0, store).execute())
        assertEquals(2L, DatabaseUtils.queryNumEntries(db, "events"))
    }

    @Test
    fun sendPostsGzippedJsonAndMapsEachAnswer() {
        val got = ArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records the encoding and API-key headers together with the gunzipped body, and takes the
        // status code from the path. The Location header is always set, and a gzipped JSON body is
        // sent only for 200.
        server.createContext("/") { ex ->
            val h = ex.requestHeaders
            got += "${h["Content-Encoding"]} ${h["X-Goog-Api-Key"]} " + GZIPInputStream(ex.requestBody).reader().readText()
            val code = ex.requestURI.path.drop(1).toInt()
            ex.responseHeaders.add("Location", "http://127.0.0.1/next")
            if (code == 200) {
                ex.responseHeaders.add("Content-Encoding", "gzip")
                ex.sendResponseHeaders(200, 0)
                GZIPOutputStream(ex.responseBody).use { it.write("{\"nextRequestWaitMillis\":\"1500\"}".toByteArray()) }
            } else {
                ex.sendResponseHeaders(code, -1)
            }
            ex.close()
        }
        server.start()
        val cct = ProxyDispatcher(0, HttpBackend(JsonEncoder(EncoderConfig())))
        fun send(path: Any, key: String? = null, port: Int = server.address.port) =
            cct.send(CompoundValue(URL("http://127.0.0.1:$port/$path"), BatchedRequest(listOf(mapOf("source" to 7))), key, 0, false))
                .let { "${it.code} ${it.redirectUrl} ${it.nextRequestMillis}" }
        assertEquals("200 null 1500", send(200, "key1"))
        // 301, 302 and 307 report the Location header as the redirect, while 303 and 404 report
        // none, though the server sent Location for them too.
        for (code in listOf(301, 302, 307)) assertEquals("$code http://127.0.0.1/next 0", send(code))
        for (code in listOf(303, 404)) assertEquals("$code null 0", send(code))
        // A port taken from a closed ServerSocket has no listener, and the failed connection maps
        // to code 500.
        assertEquals("500 null 0", send(200, port = ServerSocket(0).use { it.localPort }))
        server.stop(0)
        val json = "{\"logRequest\":[{\"source\":7}]}"
        // Six requests reached the server, with the key1 one first; the failed one never arrived.
        // Every body is the batched map wrapped under logRequest.
        assertEquals(listOf("[gzip] [key1] $json") + List(5) { "[gzip] null $json" }, got)
    }

    @Test
    fun buildRequestGivesThickClientRecord() {
        val o = DetectorOptions(256)
        // Only event type 11, the thick client type and the identity of the options are checked.
        val b = ProxyDispatcher(0, o).buildRequest().builder
        assertTrue(b.eventType == 11 && b.clientType == ClientType.TYPE_THICK && b.options!!.builder.detectorOptions == o)
    }

    @Test
    fun openDatabaseOnlyOpensConfiguredDatabase() {
        // A helper with a null name works in memory: ":memory:" opens, and a file name is refused
        // with the message below.
        val mem = ProxyDispatcher(OpenHelper(ctx, null))
        (mem.openDatabase(":memory:") as HelperConnection).use { assertTrue(it.database.isOpen) }
        assertEquals(
            "This driver is configured to open an in-memory database but a file-based named 'a.db' was requested.",
            msg { mem.openDatabase("a.db") },
        )
        // A named helper accepts its own name or the full path the context gives for it, and
        // refuses other names.
        val named = ProxyDispatcher(OpenHelper(ctx, "totp.db"))
        named.openDatabase("totp.db").close()
        val path = ctx.getDatabasePath("totp.db").path
        (named.openDatabase(path) as HelperConnection).use { assertEquals(path, it.database.path) }
        assertEquals(
            "This driver is configured to open a database named 'totp.db' but 'other.db' was requested.",
            msg { named.openDatabase("other.db") },
        )
    }

    @Test
    fun forwardingConsumerKinds() {
        val got = ArrayList<Any?>()
        val font = FontResult(0)
        // Case 0 passes the value straight on. Case 1 turns a null into a value with code -3 for
        // the handler and passes a real result as it is.
        ForwardingConsumer(0, ValueConsumer { got += it }).accept("v")
        ForwardingConsumer(1, FontCallbackHandler { got += it.code }).accept(null)
        ForwardingConsumer(1, FontCallbackHandler { got += it }).accept(font)
        FontFetcher.PENDING_REPLIES["k"] = arrayListOf(ValueConsumer { got += 1 to it }, ValueConsumer { got += 2 to it })
        // Case 2 looks the key up in PENDING_REPLIES, gives the result to each listed consumer in
        // order and removes the entry. The second accept therefore reaches nobody, and the list
        // ends with five items.
        val replies = ForwardingConsumer(2, "k")
        replies.accept(font)
        replies.accept(font)
        assertEquals(listOf("v", -3, font, 1 to font, 2 to font), got)
        assertFalse(FontFetcher.PENDING_REPLIES.containsKey("k"))
    }

    @Test
    fun prefetchReportsTheCacheThatHoldsEachUrl() {
        val rc = ReactApplicationContext(ctx)
        val loader = ImageLoaderModule(rc)
        val pipeline = loader.imagePipeline
        // In the expected map, the key in the memory cache reports memory, and one key per
        // CacheChoice, placed in that disk cache, reports disk.
        val want = mutableMapOf<String, Any?>("h:m" to "memory")
        pipeline.bitmapMemoryCache[UriKey(Uri.parse("h:m"))] = 1
        for (choice in CacheChoice.values()) {
            want["h:$choice"] = "disk"
            pipeline.diskCaches.getValue(choice)[UriKey(Uri.parse("h:$choice"))] = ByteArray(1)
        }
        val promise = PromiseImpl()
        // null, the empty string and h:none are in no cache and get no entry in the result.
        val urls = JavaOnlyArray(null, "", "h:none", *want.keys.toTypedArray())
        // Runnable::run as the executor runs the task inline, so the promise is settled when this
        // returns.
        PrefetchImagesTask(promise, loader, urls, rc).executeOnExecutor(Runnable::run)
        assertEquals(want, (promise.value as JavaOnlyMap).toHashMap())
    }

    @Test
    fun getClientGivesOneAppService() {
        // Clears the shared client so the next call is a first call.
        ClientHolder.INSTANCE.client = null
        val client = ClientHolder.getClient(ContextWrapper(ctx))
        // The client keeps the application context rather than the wrapper, and a later call with
        // another context returns the same client.
        assertSame(ctx, client.context)
        assertSame(client, ClientHolder.getClient(ctx))
    }

    @Test
    fun binderCallWritesParcelInOrderAndCompletesTask() {
        val seen = ArrayList<Any?>()
        val remote = object : Binder() {
            // Reads the parcel in the order the call must write it: interface token, callback
            // binder, an int, a bundle and a second binder. It then replies to the callback with
            // "done".
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc")
                seen.addAll(listOf(code, flags))
                val callback = data.readStrongBinder()
                seen.addAll(listOf(data.readInt(), data.readBundle()!!.getString("k"), data.readStrongBinder()))
                val back = Parcel.obtain()
                back.writeValue("done")
                return callback.transact(FIRST_CALL_TRANSACTION, back, null, 0)
            }
        }
        val task = TaskSource<Any?>()
        ObjectDispatcher(BinderApi(), BinderRequest(Bundle().apply { putString("k", "v") })).accept(BinderClient(BinderProxy(remote, "svc")), task)
        assertEquals("done", task.task.result)
        // Code, flags, the int, the bundle value and a null second binder, in that order.
        assertEquals(listOf(2, 1, 1, "v", null), seen)
    }

    // Runs call on this recorder and requires exactly one recorded call, with these arguments.
    private fun Recorder.gets(vararg args: Any?, call: (Recorder) -> Unit) {
        call(this)
        assertEquals(listOf(args.toList()), calls)
    }

    @Test
    fun appMetricaForwardsReachTheirStandIns() {
        val (d, req, det, lib, cfg) = listOf(D_2(), RequestConfig(), PluginErrorDetails(), AppMetricaLibraryAdapterConfig(), AppMetricaConfig())
        val (prod, v, list, t, err) = listOf(ProductInfo(), V_2(), listOf(1), tg(), Throwable())
        // Cases 10 to 13 put the recorder at different argument positions; each case must still
        // reach it with the other two arguments in order.
        n_2().gets(d, req) { RunnableTask(d, it, req, 10).run() }
        L0_2().gets(det, "m") { RunnableTask(it, det, "m", 11).run() }
        b0_2().gets(ctx, lib) { RunnableTask(it, ctx, lib, 12).run() }
        u1_2().gets(ctx, cfg) { RunnableTask(it, ctx, cfg, 13).run() }
        val ids = listOf(18, 22, 23, 24, 25, 26, 27)
        // Each SwitchRunnable case is paired by index with one recorder and one argument, and must
        // pass that argument on alone.
        listOf(j_2(), n_2(), Eb(), L0_2(), dd(), jg(), tg()).zip(listOf(prod, req, v, det, list, t, err)).forEachIndexed { i, (r, a) ->
            r.gets(a) { SwitchRunnable(it, ids[i], a).run() }
        }
        J5_2().gets { CallbackDispatcher(0, it).onWaitFinished() }
        val lm = ctx.getSystemService(LocationManager::class.java)
        val loc = Location("gps")
        shadowOf(lm).setLastKnownLocation("gps", loc)
        // Cases 7 and 8 read the shadowed last known location and standby bucket, return them, and
        // record them on the recorder.
        u_2("gps").gets(loc) { assertEquals(loc, CallbackDispatcher(7, it).apply_3(lm)) }
        val usm = ctx.getSystemService(UsageStatsManager::class.java)
        shadowOf(usm).setCurrentAppStandbyBucket(40)
        d2_2().gets(40) { assertEquals(40, CallbackDispatcher(8, it).apply_3(usm)) }
    }
}
