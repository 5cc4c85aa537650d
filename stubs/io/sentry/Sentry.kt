// Stand-in for Sentry's Java SDK core (io.sentry): only the members this app calls.
package io.sentry

import io.sentry.android.core.L_2
import io.sentry.android.core.internal.util.f_2
import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryException
import io.sentry.protocol.SentryStackFrame
import io.sentry.protocol.SentryStackTrace
import io.sentry.protocol.v
import org.json.JSONObject
import tracing.TraceContext
import java.io.File
import java.io.Reader
import java.io.Writer
import java.net.URI
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Imitates the Sentry core: Sentry.init keeps options whose dsn parses, captureEvent runs
 * beforeSend and returns the event id without sending anything, and the options, scope, span and
 * tracer classes mostly just hold fields.
 */
enum class k2_2 { DEBUG, INFO, WARNING, ERROR, FATAL }

interface ILogger {
    fun l(level: k2_2, message: String)
    fun k(level: k2_2, message: String, throwable: Throwable?)
    fun d(level: k2_2, throwable: Throwable?, message: String)
}

/** Options configuration callback. */
interface K1_2<T> {
    fun a(options: T)
}

interface IThreadChecker {
    fun c(): Boolean
}

/** Entity the JSON serializer writes; one it reads back has a constructor taking a JSONObject. */
interface JsonEntity {
    fun toJson(): JSONObject
}

class JsonSerializer {
    fun a(value: Any?, writer: Writer) {
        writer.write((if (value is JsonEntity) value.toJson() else JSONObject.wrap(value)).toString())
        writer.flush()
    }

    fun <T> c(reader: Reader, type: Class<T>): T? {
        val text = reader.readText().trim()
        if (text.isEmpty() || text == "null") return null
        return type.getConstructor(JSONObject::class.java).newInstance(JSONObject(text))
    }
}

class EnvelopeReader(@JvmField val serializer: JsonSerializer)

class Dsn(dsn: String) {
    private val uri = URI(dsn)
    @JvmField val b: String = uri.userInfo?.substringBefore(':')?.ifEmpty { null }
        ?: throw IllegalArgumentException("Invalid DSN: no public key")
    @JvmField val host: String = uri.host ?: throw IllegalArgumentException("Invalid DSN: no host")

    init {
        require(uri.path.trimEnd('/').substringAfterLast('/').isNotEmpty()) { "Invalid DSN: no project id" }
    }
}

/** SentryOptions. */
open class L2_2 {
    @JvmField var dsn: String? = null
    @JvmField var logger: ILogger = L_2("Sentry")
    @JvmField var release: String? = null
    @JvmField var dist: String? = null
    @JvmField var environment: String? = null
    @JvmField var isSendDefaultPii = false
    @JvmField var maxBreadcrumbs = 100
    @JvmField var tracesSampleRate: Double? = null
    @JvmField var beforeSend: y2_2? = null
    @JvmField var threadChecker: IThreadChecker = f_2.a
    @JvmField var shutdownTimeoutMillis = 2000L
    @JvmField var sdkVersion: SdkVersion? = null
    @JvmField var cacheDirPath: String? = null
    private val serializer = JsonSerializer()

    fun getLogger() = logger
    fun getRelease() = release
    fun getEnvironment() = environment
    fun getMaxBreadcrumbs() = maxBreadcrumbs
    fun getSerializer() = serializer
    fun getEnvelopeReader() = EnvelopeReader(serializer)
    /**
     * These two values are fixed here, unlike Sentry, where the flush timeout and max queue size
     * are settable options that default to 15000 ms and 30.
     */
    fun getFlushTimeoutMillis() = 15000L
    fun getMaxQueueSize() = 30
    fun getOutboxPath() = cacheDirPath?.let { File(it, "outbox").path }
    fun retrieveParsedDsn() = Dsn(dsn ?: throw IllegalArgumentException("DSN is required"))

    /** The org id in a DSN host such as o123.ingest.sentry.io. */
    fun getEffectiveOrgId() = Regex("^o(\\d+)\\.").find(retrieveParsedDsn().host)?.groupValues?.get(1)
}

object Sentry {
    @Volatile private var options: L2_2? = null

    /** Enables Sentry when the options hold a dsn; an invalid dsn throws. */
    @JvmStatic
    fun init(o: L2_2) {
        options = null
        if (o.dsn.isNullOrEmpty()) {
            o.logger.l(k2_2.WARNING, "DSN is empty, Sentry stays disabled.")
            return
        }
        o.retrieveParsedDsn()
        options = o
    }

    @JvmStatic
    fun isEnabled() = options != null

    /** Runs beforeSend; nothing is sent. Gives the empty id when disabled or dropped. */
    @JvmStatic
    fun captureEvent(event: b2): v {
        val o = options ?: return v.b
        if (event.c == null) event.c = o.sdkVersion
        val before = o.beforeSend ?: return event.a
        val result = try {
            before.c(event, I_2())
        } catch (e: Throwable) {
            o.logger.k(k2_2.ERROR, "The BeforeSend callback threw an exception.", e)
            event
        }
        return result?.a ?: v.b
    }
}

/** Hint. */
class I_2

interface y2_2 {
    fun c(event: b2, hint: I_2): b2?
}

/** SentryEvent. */
class b2(throwable: Throwable? = null) {
    @JvmField val a = v()
    @JvmField var c: SdkVersion? = null
    @JvmField var i: io.sentry.protocol.I_2? = null
    @JvmField var d: MutableMap<String, String>? = null
    @JvmField var o: MutableList<e_2>? = null
    @JvmField var m: MutableMap<String, Any?>? = null
    @JvmField var q: String? = null
    @JvmField val tags = LinkedHashMap<String, String>()
    private val exceptions = throwable?.let { t ->
        generateSequence(t) { it.cause }.map {
            val frames = it.stackTrace.reversed().map { f -> SentryStackFrame(f.methodName, f.className, f.fileName, f.lineNumber) }
            SentryException(it.javaClass.name, it.message, SentryStackTrace(frames))
        }.toList().reversed()
    }

    fun d() = exceptions

    fun b(key: String, value: String) { tags[key] = value }

    fun setTag(key: String, value: String) = b(key, value)
}

typealias SentryEvent = b2

/** Breadcrumb. */
class e_2(@JvmField var message: String? = null, @JvmField var category: String? = null) : JsonEntity {
    constructor(json: JSONObject) : this(json.optString("message", null), json.optString("category", null))

    override fun toJson(): JSONObject = JSONObject().put("message", message).put("category", category)
}

class a3_2(private val id: String = UUID.randomUUID().toString().replace("-", "").take(16)) {
    override fun toString() = id
}

/** SpanContext. */
class X2_2(@JvmField val traceId: v?, @JvmField val spanId: a3_2?, @JvmField val op: String, @JvmField val parentSpanId: a3_2?) : JsonEntity {
    @JvmField var i: String? = null

    override fun toJson(): JSONObject = JSONObject().put("trace_id", traceId?.toString()).put("span_id", spanId?.toString())
        .put("op", op).put("parent_span_id", parentSpanId?.toString()).put("origin", i)
}

/** Baggage: entries are set only while it is mutable (e). */
class c_2 {
    @JvmField val a = LinkedHashMap<String, String?>()
    @JvmField var c: String? = null
    @JvmField var e = true

    fun b(key: String, value: String?) { if (e) a[key] = value }
}

class Session(private val started: Date) {
    fun c() = started
}

/** Scope. */
class b0_2 : Cloneable {
    @JvmField var s = TraceContext()
    @JvmField var transaction: n0_2? = null
    @JvmField var session: Session? = null
    @JvmField var user: io.sentry.protocol.I_2? = null
    @JvmField var replayId = v.b
    @JvmField var screen: String? = null
    @JvmField var contexts = HashMap<String?, Any?>()

    fun U(callback: w1_2) = callback.g(this)

    /** Runs the callback with the scope's transaction, when there is one. */
    fun Q(callback: y1_2) {
        transaction?.let { callback.d(it) }
    }

    /**
     * Only contexts gets its own map here, so the copy shares the trace context and user objects
     * with this scope. Sentry's scope copy makes its own user and propagation context.
     */
    public override fun clone() = (super.clone() as b0_2).also { it.contexts = HashMap(contexts) }
    fun y() = session
    fun l(id: v) { replayId = id }
    fun P() = screen
    fun t() { transaction = null }
    fun C() = s
    fun j() = replayId
    fun n(u: io.sentry.protocol.I_2?) { user = u }
    fun x(key: String?) { contexts.remove(key) }
    fun J(value: Any?, key: String?) { contexts[key] = value }
}

typealias z1_2 = b0_2

interface w1_2 {
    fun g(scope: b0_2)
}

interface B1_2 : w1_2

/** Callback given the scope's transaction. */
interface y1_2 {
    fun d(token: n0_2)
}

/** Value reader and propagation-context callback. */
interface y0_2 {
    fun e(): Any
    fun a(event: TraceContext)
}

/** Span-finished callback. */
interface Y2_2 {
    fun e(span: W2_2)
}

/** ISpan. */
interface l0_2 {
    fun isFinished(): Boolean
    fun finish()
}

interface n0_2 : l0_2

open class W2_2 : l0_2 {
    @JvmField var f = false
    @JvmField var b: Date? = null

    override fun isFinished() = f
    override fun finish() {
        f = true
        b = Date()
    }
}

fun interface SpanFilter {
    fun b(span: W2_2)
}

/** Transaction options: wait for children (a), idle finish status (b). */
class S2_2 {
    @JvmField var a = false
    @JvmField var b: String? = null
}

/** Finish status: finishing (f), status (g). */
class g3_2 {
    @JvmField var f = false
    @JvmField var g: String? = null
}

/** SentryTracer. */
class T2_2 : n0_2 {
    @JvmField var q: SpanFilter? = null
    @JvmField var f = S2_2()
    @JvmField var r = g3_2()
    @JvmField val c = CopyOnWriteArrayList<W2_2>()
    private var finished = false

    fun n() = s(r.g, null)
    /**
     * The timestamp is ignored here, and neither the child spans nor the span filter are touched.
     * Sentry's tracer finishes its span at the given time and handles its children.
     */
    fun s(status: String?, timestamp: Date?) {
        r.g = status
        r.f = true
        finished = true
    }
    override fun isFinished() = finished
    override fun finish() = n()
}

open class e2_2

object R0_2 {
    const val a = "Sentry"
}

/** IScopes. */
open class d0_2(@JvmField val options: L2_2) {
    fun m() = options
}

typealias E1_2 = d0_2

interface h0_2 {
    fun a(timeoutMillis: Long)
}

/** OutboxSender. */
class j1_2(@JvmField val scopes: d0_2, @JvmField val reader: EnvelopeReader, @JvmField val serializer: JsonSerializer,
           @JvmField val logger: ILogger, @JvmField val flushTimeoutMillis: Long, @JvmField val maxQueueSize: Int)

class H1_2(@JvmField val logger: ILogger, @JvmField val path: String, @JvmField val processor: j1_2, @JvmField val dir: File)

interface I1_2 {
    fun p(scopes: d0_2, options: L2_2): H1_2?

    companion object {
        fun B(path: String?, logger: ILogger): Boolean {
            if (path.isNullOrEmpty()) {
                logger.l(k2_2.INFO, "No cached dir path is defined in options.")
                return false
            }
            return true
        }
    }
}

/** JSON number reader over one token. */
class F0_2(private val token: String) {
    fun nextInt() = token.toInt()
    fun nextDouble() = token.toDouble()
    fun nextLong() = token.toLong()
}
