// Stand-in for AndroidX support helpers (support): CallbackToFutureAdapter, ContextCompat, ML Kit's
// LibraryVersion and a few small value holders; only what this app calls.
package support

import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Log
import app.core.ObjectDispatcher
import completion.CompletionResolver
import future.Completer
import future.FutureResolver
import futures.FutureBinder
import inputmethod.InputContentInfoImpl
import java.io.OutputStream
import java.util.Properties
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import pending.PendingResult

/** The future that adapt() gives: settled once through its Completer; listeners run once it is done. */
open class FutureAdapter : PendingResult {
    private var state = PENDING
    private var outcome: Any? = null
    private var listeners: MutableList<Pair<Runnable, Executor>>? = ArrayList()
    private val done = CountDownLatch(1)
    internal var tag: Any? = null

    /** Only the first call settles the future; later ones return false. */
    internal fun settle(newState: Int, value: Any?): Boolean {
        val waiting = synchronized(this) {
            if (state != PENDING) return false
            state = newState
            outcome = value
            listeners.also { listeners = null }
        }
        done.countDown()
        waiting?.forEach { (listener, executor) -> notify(listener, executor) }
        return true
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        synchronized(this) { listeners?.let { it.add(listener to executor); return } }
        notify(listener, executor)
    }

    private fun notify(listener: Runnable, executor: Executor) {
        try {
            executor.execute(listener)
        } catch (e: RuntimeException) {
            Log.e("FutureAdapter", "Listener $listener with executor $executor failed", e)
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean) = settle(CANCELLED, null)
    override fun isCancelled() = synchronized(this) { state == CANCELLED }
    override fun isDone() = synchronized(this) { state != PENDING }

    override fun get(): Any? {
        done.await()
        return report()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!done.await(timeout, unit)) throw TimeoutException("$this not done after $timeout $unit")
        return report()
    }

    private fun report(): Any? = synchronized(this) {
        when (state) {
            FAILED -> throw ExecutionException(outcome as Throwable)
            CANCELLED -> throw CancellationException("$this was cancelled")
            else -> outcome
        }
    }

    override fun toString() = "${super.toString()}[$tag]"

    companion object {
        internal const val PENDING = 0
        internal const val DONE = 1
        internal const val FAILED = 2
        internal const val CANCELLED = 3

        @JvmStatic
        fun adapt(resolver: CompletionResolver): PendingResult = resolve { resolver.runInitTask(it) }

        @JvmStatic
        fun adapt(resolver: FutureResolver): PendingResult = resolve { resolver.setFutureResult(it) }

        @JvmStatic
        fun adapt(resolver: FutureBinder): PendingResult = resolve { resolver.completeFuture(it) }

        /** A resolver that throws fails the future with what it threw. */
        private inline fun resolve(attach: (Completer) -> Any?): PendingResult {
            val future = FutureAdapter()
            val completer = Completer(future)
            try {
                future.tag = attach(completer)
            } catch (e: Exception) {
                completer.setException(e)
            }
            return future
        }
    }
}

object ContextChecks {
    @JvmStatic
    fun mainExecutor(context: Context): Executor = context.mainExecutor

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}

/** A library's name and version; the version comes from the "/NAME.properties" resource, else "UNKNOWN". */
class LibraryVersion(@JvmField val name: String, @JvmField val version: String)

object LibraryVersions {
    private val known = ConcurrentHashMap<String, LibraryVersion>()

    @JvmStatic
    fun forName(name: String): LibraryVersion = known.getOrPut(name) {
        val properties = Properties()
        LibraryVersions::class.java.getResourceAsStream("/$name.properties")?.use { properties.load(it) }
        LibraryVersion(name, properties.getProperty("version", "UNKNOWN"))
    }
}

/** Three values held together; kind 12 is (context, wall clock, uptime clock), a request is (url, payload, apiKey). */
class CompoundValue(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    kind: Int,
    flag: Boolean,
) {
    val url get() = first
    val payload get() = second
    val apiKey get() = third
}

/** InputContentInfoCompat's impl before API 25: holds the three values; no permission to ask for. */
class ContentInfoLegacy(
    private val contentUri: Uri,
    override val description: ClipDescription,
    private val linkUri: Uri?,
    kind: Int,
) : InputContentInfoImpl {
    override fun getContentUri() = contentUri
    override fun getLinkUri() = linkUri
    override fun unwrap(): Any? = null
    override fun requestPermission() {}
}

/** Play services' TelemetryData, sent to the telemetry service; it carries nothing this app reads. */
class ServiceRequest : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {}
}

/**
 * Kind 5 (the only one used) would pass each frame's timing to the inspector target; the stand-in
 * ReactHostInspectorTarget (React Native's native inspector) takes none, so frames are dropped.
 */
class FrameCallbackAdapter(kind: Int, target: Any?) : (Any?) -> Unit {
    override fun invoke(frame: Any?) {}
}

/**
 * Wraps a [target] by kind: InputContentInfoCompat around its impl, and kind 6, Sentry's breadcrumb
 * queue converter, which reads and writes entries with the cache's serializer (as ObjectDispatcher does).
 */
class SupportDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : io.sentry.cache.tape.e_2<io.sentry.e_2> {
    override fun f(value: io.sentry.e_2, stream: OutputStream) = ObjectDispatcher(kind, target).f(value, stream)
    override fun g(bytes: ByteArray): io.sentry.e_2? = ObjectDispatcher(kind, target).g(bytes)
}
