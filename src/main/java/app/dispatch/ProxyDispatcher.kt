/*
 * Lets one target object stand behind many unrelated callback interfaces. Each constructor fixes a
 * kind number and a target, and each method casts target to the one type it needs and forwards the
 * call to it. The methods cover barcode geometry, content-info building, profile-installer
 * logging, task completion, event-store cleanup, a gzip JSON POST, camera preview surface setup,
 * fingerprint icon state and script loading. The only shared state is kind and the mutable target,
 * and get, x and trySetException branch on kind. A method called on a dispatcher whose target has
 * another type fails at its cast, so each method must be used with the constructor that sets the
 * matching target.
 */
package app.dispatch

import android.content.ClipData
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.biometric.E_2
import androidx.biometric.G_2
import androidx.camera.view.PreviewView
import androidx.fragment.app.p_2
import androidx.lifecycle.A_2
import androidx.lifecycle.r_2
import androidx.profileinstaller.ProfileInstallReceiver
import callbacks.ResultCallback
import capture.SurfaceListener
import capture.SurfaceRequestInfo
import chains.ChainedFuture
import clocks.UptimeClock
import com.facebook.react.bridge.JSBundleLoaderDelegate
import com.facebook.react.runtime.ReactInstance
import compat.ContentInfoApi
import content.ContentBuilder
import content.ContentPayload
import core.CacheConfig
import core.CacheEntry
import core.EventRecord
import core.SizeCalculator
import core.TaskListener
import core.TaskObserver
import encoding.EncodeException
import eventlog.LogEventBuilder
import flags.ClientFlags
import future.Completer
import future.FutureResolver
import guard.GuardedAction
import holders.ValueHolder
import imaging.BitmapConsumer
import imaging.StateTracker
import inject.InstanceHolder
import input.ViewAction
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import json.EncoderConfig
import json.JsonWriterContext
import kotlin.math.max
import kotlin.math.min
import logs.Logger
import options.OptionsBuilder
import payload.BatchedRequest
import payload.ServerResponse
import preview.PreviewRenderer
import preview.StreamStateTracker
import preview.SurfaceRenderer
import preview.SurfaceRequestCallback
import preview.TextureRenderer
import profile.ProfileCallback
import provider.ValueProvider
import res.ResourceCompat
import app.tasks.SwitchRunnable
import sqlconn.HelperConnection
import sqldriver.SqlConnection
import sqldriver.SqlDriver
import sqlhelper.OpenHelper
import store.EventStore
import store.SchemaHelper
import store.StoreConfig
import support.CompoundValue
import task.TaskImpl
import taskstate.CompletionState
import threads.ThreadChecks
import timing.WallClock
import transport.HttpBackend
import transport.HttpResponse
import vision.BarcodeData
import vision.Checks
import vision.ClientType
import vision.DetectorOptions
import vision.EventSource
import vision.LogUtil
import vision.MainExecutors
import vision.OptionsWrapper
import work.WorkItem

/**
 * kind never changes after construction and is read only by get, x and trySetException to pick a
 * branch; target is a var, and every method reads its current value at call time rather than
 * caching a typed copy.
 */
class ProxyDispatcher(
    @JvmField val kind: Int,
    @JvmField var target: Any?,
) : FutureResolver,
    ProfileCallback,
    TaskListener,
    SizeCalculator,
    SurfaceListener,
    SqlDriver,
    GuardedAction,
    ResultCallback,
    EventSource,
    ValueProvider,
    WorkItem,
    JSBundleLoaderDelegate,
    A_2,
    ContentBuilder {
    /**
     * Leaves target null, so any method that casts target to a non-null type throws until target
     * is assigned.
     */
    constructor(
        kind: Int,
        flag: Boolean,
    ) : this(kind, null)

    /**
     * Builds a log event record from a fresh builder whose client type comes from the global
     * thick-client flag, with the target's DetectorOptions wrapped through an OptionsBuilder and
     * an OptionsWrapper.
     */
    override fun buildRequest(): EventRecord {
        val builder: LogEventBuilder = LogEventBuilder(11)

        val type =
            if (ClientFlags.isThickClient()) {
                ClientType.TYPE_THICK
            } else {
                ClientType.TYPE_THIN
            }

        val detectorOptions = target as DetectorOptions
        builder.clientType = type
        val optionsBuilder: OptionsBuilder = OptionsBuilder(1, false)

        optionsBuilder.detectorOptions = detectorOptions
        builder.options = OptionsWrapper(optionsBuilder)

        return EventRecord(builder, 0)
    }

    constructor(entries: Set<*>) : this(0, HashMap<Any?, Any?>()) {
        // Every entry is stored under the same key class.
        for (entry in entries as Set<DispatchEntry>) {
            val map = target as HashMap<Any?, Any?>
            map[DispatchKey::class.java] = entry.value
        }
    }

    /**
     * The observer is wrapped in a ValueHolder rather than stored directly, so target here is the
     * holder.
     */
    constructor(observer: TaskObserver) : this(7, ValueHolder(6, observer))

    /**
     * openDatabase reads this helper's database name, which decides whether the requested file
     * name is accepted.
     */
    constructor(openHelper: OpenHelper) : this(9, openHelper)

    /**
     * The kind picks the starting target: 19 gives a CompletionState, which the kind 19 branch of
     * trySetException casts to; 25 gives a TaskImpl, which ensureCancellable and trySetResult cast
     * to; any other kind gives a StateTracker.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            19 -> CompletionState()
            25 -> TaskImpl()
            else -> StateTracker(0)
        },
    )

    constructor(
        config: CacheConfig,
        calculator: SizeCalculator,
    ) : this(6, calculator)

    /**
     * setUri, setFlags, setExtras and build all act on this one ContentInfo builder, so every
     * setter must run before build to be reflected in the payload.
     */
    constructor(
        data: ClipData,
        flags: Int,
    ) : this(27, ContentInfoApi.createBuilder(data, flags))

    /**
     * The finally block recycles the bitmap even when the consumer throws, so a consumer must not
     * keep or use the bitmap after accept returns.
     */
    override fun consumeBitmap(value: Any?) {
        val bitmap = value as Bitmap
        try {
            val consumer = target as BitmapConsumer
            consumer.accept(bitmap)
        } finally {
            bitmap.recycle()
        }
    }

    override fun build(): ContentPayload {
        val builder = target as ContentInfo.Builder
        return ContentPayload(ValueHolder(builder.build()))
    }

    /**
     * The cache entry's wrapped value is unwrapped first, so the wrapped calculator measures the
     * raw value and never the entry itself.
     */
    override fun measure(item: Any?): Int {
        val entry = item as CacheEntry
        val calculator = target as SizeCalculator
        return calculator.measure(entry.value.unwrap())
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun setUri(uri: Uri?) {
        val first = target as ContentInfo.Builder
        ContentInfoApi.setLinkUri(first, uri)
    }

    /**
     * Deletes events older than the store's clean-up age and returns the deleted row count.
     * Example: wall time 100000 ms and cleanUpAgeMs 40000 give cutoff 60000, so rows with
     * timestamp_ms below 60000 are removed.
     */
    override fun execute(): Any {
        val store = target as EventStore
        val cutoff: Long = store.wallClock.getTime() - store.config.cleanUpAgeMs
        val database = store.getDatabase()
        database.beginTransaction()
        try {
            val delete =
                database.delete("events", "timestamp_ms < ?", arrayOf(cutoff.toString()))
            // Marking the transaction successful before endTransaction commits the delete; if
            // delete throws, this is skipped and endTransaction in the finally block rolls it
            // back.
            database.setTransactionSuccessful()
            return delete
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the axis-aligned box around all corner points, or null when the barcode has no
     * corners. Example: corners (1,5), (4,2) and (3,7) give Rect(1, 2, 4, 7).
     */
    override fun getBounds(): Rect? {
        val barcode = target as BarcodeData

        val corners = barcode.cornerPoints ?: return null

        var minX = Int.MAX_VALUE
        var maxX = Int.MIN_VALUE
        var minY = Int.MAX_VALUE
        var maxY = Int.MIN_VALUE

        for (pt in corners) {
            minX = min(minX, pt.x)
            maxX = max(maxX, pt.x)
            minY = min(minY, pt.y)
            maxY = max(maxY, pt.y)
        }

        return Rect(minX, minY, maxX, maxY)
    }

    override fun getRawValue(): String = (target as BarcodeData).rawValue

    /**
     * Each call builds fresh clocks and a new object: kind 12 gives a CompoundValue around the
     * context held by the InstanceHolder target, and every other kind gives an EventStore with the
     * default config and the schema helper from the ValueHolder target.
     */
    override fun get(): Any =
        when (kind) {
            12 -> {
                val context = (target as InstanceHolder).instance as Context?
                val wallClock = WallClock()
                val uptimeClock = UptimeClock()
                CompoundValue(context, wallClock, uptimeClock, 12, false)
            }
            else -> {
                val wallClock = WallClock()
                val uptimeClock = UptimeClock()
                val schema = (target as ValueHolder).get() as SchemaHelper?
                val config = StoreConfig.DEFAULT
                EventStore(wallClock, uptimeClock, config, schema)
            }
        }

    override fun getFormat(): Int = (target as BarcodeData).format

    override fun getValueType(): Int = (target as BarcodeData).valueType

    /**
     * Maps the result code to its constant name; codes outside the listed ones, such as 9, log an
     * empty message. The code is always passed on to the receiver afterwards, whatever was logged.
     */
    override fun onInstallResult(
        code: Int,
        data: Any?,
    ) {
        val message: String
        when (code) {
            1 ->
                message = "RESULT_INSTALL_SUCCESS"
            2 ->
                message = "RESULT_ALREADY_INSTALLED"
            3 ->
                message = "RESULT_UNSUPPORTED_ART_VERSION"
            4 ->
                message = "RESULT_NOT_WRITABLE"
            5 ->
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 ->
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 ->
                message = "RESULT_IO_EXCEPTION"
            8 ->
                message = "RESULT_PARSE_EXCEPTION"
            10 ->
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 ->
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else ->
                message = ""
        }
        // Only these three codes log at error level, and only for them is data cast to a Throwable
        // and attached to the log entry.
        if (code == 6 ||
            code == 7 ||
            code == 8
        ) {
            Log.e("ProfileInstaller", message, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Posts the gzip-compressed JSON batch and folds every outcome into an HttpResponse of status,
     * redirect URL and wait time. Connect and DNS failures give 500, encode or write failures give
     * 400, redirects give their status and Location, other non-200 codes give just the status, and
     * 200 gives the server's next-request wait.
     */
    @Throws(IOException::class)
    fun send(request: CompoundValue): HttpResponse {
        val backend = target as HttpBackend
        val url = request.url as URL
        LogUtil.debug("CctTransportBackend", "Making request to: %s", url)
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeoutMs
        connection.doOutput = true
        // Redirects are not followed automatically, so 301, 302 and 307 reach the redirect check
        // below with their Location header intact.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is sent only when the request carries a key.
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the gzip stream at the end of the inner use writes the gzip trailer and
            // closes the connection stream, and both must finish before the response code is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.encoder
                    val body = request.payload as BatchedRequest
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    // The encoder's target supplies the object encoders, value encoders, fallback
                    // encoder and null handling that the JSON writer uses.
                    val config = encoder.target as EncoderConfig
                    val context =
                        JsonWriterContext(
                            writer,
                            config.objectEncoders,
                            config.valueEncoders,
                            config.fallbackEncoder,
                            config.ignoreNullValues,
                        )
                    context.add(body)
                    context.finish()
                    // Flushing pushes the buffered characters into the gzip stream; without it the
                    // closing gzip stream could miss the tail of the JSON.
                    context.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException both extend IOException, so these branches
            // must stay above the IOException catch, or connection failures would be reported as
            // 400 instead of 500.
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: EncodeException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime." + "CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        }
        // Reading the response code can itself throw IOException, which is not caught here and
        // propagates to the caller as declared.
        val responseCode = connection.responseCode
        Log.i("TransportRuntime." + "CctTransportBackend", "Status Code: " + responseCode)
        Log.i(
            "TransportRuntime." + "CctTransportBackend",
            "Content-Type: " + connection.getHeaderField("Content-Type"),
        )
        Log.i(
            "TransportRuntime." + "CctTransportBackend",
            "Content-Encoding: " + connection.getHeaderField("Content-Encoding"),
        )
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = connection.getHeaderField("Location")
            return HttpResponse(responseCode, URL(headerField), 0L)
        }
        if (responseCode != 200) {
            return HttpResponse(responseCode, null, 0L)
        }
        // The body is gzip-decoded only when the response declares gzip encoding; otherwise the
        // raw stream is parsed.
        connection.inputStream.use { inputStream ->
            val stream: InputStream =
                if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
            stream.use {
                // Returning from inside the use blocks still closes both the decoding stream and
                // the connection stream.
                val waitMs = ServerResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMs
                return HttpResponse(responseCode, null, waitMs)
            }
        }
    }

    /**
     * A null target does nothing; otherwise the soft keyboard is hidden for the view's window with
     * no flags.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            val context = view.context
            val systemService = context.getSystemService("input_method") as InputMethodManager
            val windowToken = view.windowToken
            systemService.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Off the main thread, the request is re-posted to the main executor through a SwitchRunnable
     * and this call returns at once, so everything below runs only on the main thread.
     */
    override fun onSurfaceRequested(request: SurfaceRequestInfo) {
        if (!ThreadChecks.isMainThread()) {
            val view = target as PreviewView
            val context = view.context
            val execute = SwitchRunnable(this, 9, request)
            MainExecutors.forContext(context).execute(execute)
            return
        }
        Logger.debug("PreviewView", "Surface requested by Preview.")
        val camera = request.camera
        (target as PreviewView).i = camera.getCameraInfo()
        val geometry = (target as PreviewView).h
        val rect = camera.getControl().getSensorRect()
        Rational(rect.width(), rect.height())

        // The sensor rectangle is written while holding the geometry object's lock.
        synchronized(geometry) { geometry.sensorRect = rect }
        request.setInfoListener(
            MainExecutors.forContext((target as PreviewView).context),
            SurfaceRequestCallback(this, camera, request),
        )
        val previewView = target as PreviewView
        val renderer = previewView.b
        val mode = previewView.a
        // The renderer is replaced when the current one is not a SurfaceRenderer or the static
        // check on request and mode is true; that same check then chooses a TextureRenderer over a
        // SurfaceRenderer, so an existing SurfaceRenderer is kept only when the check is false.
        if (renderer !is SurfaceRenderer || PreviewView.b(request, mode)) {
            val newRenderer: PreviewRenderer
            if (PreviewView.b(request, previewView.a)) {
                val textureRenderer = TextureRenderer(previewView, previewView.d)
                newRenderer = textureRenderer
                // A new texture renderer starts marked as not released and with an empty
                // next-frame reference.
                textureRenderer.surfaceReleased = false
                textureRenderer.nextFrameRef = AtomicReference()
            } else {
                newRenderer = SurfaceRenderer(previewView, previewView.d)
            }
            previewView.b = newRenderer
        }
        // The tracker is stored on the view and registered as a camera-state observer before the
        // request is attached to the renderer.
        val tracker = StreamStateTracker(camera.getCameraInfo(), previewView.f, previewView.b)
        (target as PreviewView).g.set(tracker)
        camera.getStateObservable().addObserver(
            MainExecutors.forContext((target as PreviewView).context),
            tracker,
        )
        (target as PreviewView).b.attachRequest(
            request,
            SurfaceRequestCallback(this, tracker, camera),
        )
        // indexOfChild returns -1 only when the view is not yet a child, so it is added once;
        // adding a view that already has a parent would throw.
        if (previewView.indexOfChild(previewView.c) == -1) {
            previewView.addView(previewView.c)
        }
    }

    override fun onRunning(event: Any?) {
        // Task events need no handling here.
    }

    /**
     * Kind 23 updates the fingerprint icon and hint colour for a new state; any other kind checks
     * the lifecycle owner against the fragment's K0 flag and throws when the owner is non-null and
     * K0 is set.
     */
    override fun x(value: Any?) {
        when (kind) {
            23 -> {
                val state = value as Int
                val fragment = target as G_2
                val handler = fragment.T0
                val post = fragment.U0
                // The pending post is removed first and posted again with a 2000 ms delay at the
                // end, so repeated state changes restart the delay instead of stacking posts.
                handler.removeCallbacks(post)

                val newState: Int = state
                if (fragment.Y0 != null) {
                    val previousState = fragment.V0.y
                    val context = fragment.j()
                    var drawable: Drawable? = null
                    if (context == null) {
                        Log.w(
                            "FingerprintFragment",
                            "Unable to get asset. Context is null.",
                        )
                    } else {
                        // Only some transitions load a drawable: 0 to 1 loads the plain icon, 1 to
                        // 2 the error icon, and 2 to 1 or 1 to 3 the plain icon. Every other pair
                        // leaves drawable null. Example: previous 1 and new 2 pick the error icon.
                        var assetResId = net.dordevio.totp.R.drawable.fingerprint_icon
                        if (previousState != 0 || newState != 1) {
                            if (previousState == 1 && newState == 2) {
                                assetResId = net.dordevio.totp.R.drawable.fingerprint_error
                                drawable = ResourceCompat.getDrawable(context, assetResId)
                            } else if (previousState == 2 && newState == 1 || previousState == 1 && newState == 3) {
                                drawable = ResourceCompat.getDrawable(context, assetResId)
                            }
                        } else {
                            drawable = ResourceCompat.getDrawable(context, assetResId)
                        }
                    }
                    if (drawable != null) {
                        fragment.Y0.setImageDrawable(drawable)
                        // Only the 1 to 2 and 2 to 1 transitions pass the drawable to E_2.a, so 0
                        // to 1 and 1 to 3 just set the image.
                        if ((previousState != 0 || newState != 1) &&
                            (previousState == 1 && newState == 2 || previousState == 2 && newState == 1)
                        ) {
                            E_2.a(drawable)
                        }
                        // The stored state advances only when a drawable was set, so a skipped
                        // transition is compared against the same previous state next time.
                        fragment.V0.y = newState
                    }
                }
                val textView: TextView? = fragment.Z0
                if (textView != null) {
                    // State 2 uses the W0 colour and every other state uses X0.
                    textView.setTextColor(if (state == 2) fragment.W0 else fragment.X0)
                }
                handler.postDelayed(post, 2000L)
            }
            else -> {
                val owner = value as r_2?
                val fragment = target as p_2
                if (owner != null && fragment.K0) {
                    throw IllegalStateException(
                        "Fragment $fragment did not return a View from onCreateView() or this was called before onCreateView().",
                    )
                }
            }
        }
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi.setFlags((target as ContentInfo.Builder), flags)
    }

    override fun loadScriptFromAssets(
        assetManager: AssetManager,
        assetURL: String,
        loadSynchronously: Boolean,
    ) {
        val reactInstance = target as ReactInstance
        // The asset URL is stored as the source URL before the script is loaded.
        reactInstance.a.b.set(assetURL)
        ReactInstance.a(reactInstance, assetManager, assetURL)
    }

    override fun loadScriptFromFile(
        fileName: String,
        sourceURL: String,
        loadSynchronously: Boolean,
    ) {
        val reactInstance = target as ReactInstance
        reactInstance.a.b.set(sourceURL)
        ReactInstance.b(reactInstance, fileName, sourceURL)
    }

    /**
     * Unlike loadScriptFromFile, a split bundle leaves the stored source URL unchanged.
     */
    override fun loadSplitBundleFromFile(
        fileName: String,
        sourceURL: String,
    ) {
        ReactInstance.b((target as ReactInstance), fileName, sourceURL)
    }

    override fun onFinished(event: Any?) {
        // Task events need no handling here.
    }

    /**
     * A helper with no database name accepts only ":memory:"; a named helper accepts either the
     * full name or a match on the part after the last slash. Example: name "/data/app.db" and file
     * "app.db" both reduce to "app.db" and are accepted.
     */
    override fun openDatabase(fileName: String): SqlConnection {
        val target = target as OpenHelper

        val name: String? = target.getDatabaseName()
        if (name == null) {
            if (fileName != ":memory:") {
                throw IllegalArgumentException(
                    "This driver is configured to open an in-memory database but a " + "file-based named '" +
                        fileName + "' was requested.",
                )
            }
        } else if (name != fileName &&
            name.substringAfterLast('/', name) != fileName.substringAfterLast('/', fileName)
        ) {
            throw IllegalArgumentException(
                "This driver is configured to open a database named '" + target.getDatabaseName() + "' but '" + fileName + "' was requested.",
            )
        }
        return HelperConnection(target.requireDatabase())
    }

    override fun onPending(event: Any?) {
        // Task events need no handling here.
    }

    /**
     * The completer can be set only once; a second call fails the state check. The returned string
     * labels the chained future.
     */
    override fun setFutureResult(completer: Completer): Any {
        val target = target as ChainedFuture
        Checks.checkState("The result can only set once!", target.completer == null)
        target.completer = completer
        return "FutureChain[$target]"
    }

    /**
     * Always reports that the work item can be cancelled.
     */
    override fun canCancel(): Boolean = true

    override fun setExtras(extras: Bundle?) {
        ContentInfoApi.setExtras((target as ContentInfo.Builder), extras)
    }

    override fun setSourceURLs(
        deviceURL: String,
        remoteURL: String,
    ) {
        // Only the device URL is stored; the remote URL is not read.
        val reactInstance = target as ReactInstance
        reactInstance.a.b.set(deviceURL)
    }

    override fun getCornerPoints(): Array<Point>? = (target as BarcodeData).cornerPoints

    /**
     * trySetCanceled returns false once the task has completed, which is turned into an exception
     * here.
     */
    fun ensureCancellable() {
        if (!(target as TaskImpl).trySetCanceled()) {
            throw IllegalStateException("Cannot cancel a completed task.")
        }
    }

    /**
     * Kind 19 completes the CompletionState target and every other kind the TaskImpl target. Both
     * paths mark the task completed and store the error under the lock, wake waiting threads, then
     * run callbacks. A second call finds it completed, leaves the lock and throws.
     */
    fun trySetException(error: Exception?) {
        when (kind) {
            19 -> {
                val state = target as CompletionState
                synchronized(state.lock) {
                    if (!state.completed) {
                        state.completed = true
                        state.error = error
                        (state.lock as java.lang.Object).notifyAll()
                        state.dispatchCallbacks()
                        return
                    }
                }
                throw IllegalStateException("Cannot set the error on a completed task.")
            }
            else -> {
                val task = target as TaskImpl
                synchronized(task.lock) {
                    if (!task.completed) {
                        task.completed = true
                        task.error = error
                        (task.lock as java.lang.Object).notifyAll()
                        task.notifyCompletion()
                        return
                    }
                }
                throw IllegalStateException("Cannot set the error on a completed task.")
            }
        }
    }

    fun trySetResult(result: Any?) {
        // trySetResult returns false when the task already completed, which becomes an exception
        // here.
        if (!(target as TaskImpl).trySetResult(result)) {
            throw IllegalStateException("Cannot set the result of a completed task.")
        }
    }

    /**
     * An editable host, or any host in edit mode, requests focus and is used itself. Otherwise the
     * currently focused view in the root is used, falling back to the content view. The keyboard
     * action is posted only when the chosen view has window focus.
     */
    fun showKeyboard() {
        val host = target as View?
        if (host != null) {
            var view: View?
            if (!host.isInEditMode && !host.onCheckIsTextEditor()) {
                view = host.rootView.findFocus()
            } else {
                host.requestFocus()
                view = host
            }
            if (view == null) {
                view = host.rootView.findViewById<View>(android.R.id.content)
            }
            if (view != null && view.hasWindowFocus()) {
                view.post(ViewAction(1, view))
            }
        }
    }
}
