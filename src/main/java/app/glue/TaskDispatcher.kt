/*
 * Lets one class serve many unrelated callback interfaces. Each instance captures a target, an
 * integer kind and an argument. Every interface method casts target and arg to the types its kind
 * implies and runs the matching branch. The secondary constructors fix the kinds for GL-processor
 * initialisation (0 and 2) and for waiting on a capture result (4); other kinds are passed in
 * directly. runInitTask hands a completion handle to work that settles later, apply turns one
 * result into the next pending result, and the other methods forward events, tokens, trace data,
 * format changes, task completion and tracing state. Pairing a method with a kind it was not built
 * for fails with ClassCastException at the first cast.
 */
package app.glue

import android.app.Activity
import android.os.SystemClock
import android.view.Surface
import android.view.Window

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.devsupport.inspector.FrameTimingsObserver
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.devsupport.inspector.TracingStateListener
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactHostInspectorTarget
import com.google.android.gms.tasks.Task

import io.sentry.B1_2
import io.sentry.F0_2
import io.sentry.L2_2
import io.sentry.T2_2
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.q0_2
import io.sentry.android.core.x_2
import io.sentry.b0_2
import io.sentry.n0_2
import io.sentry.protocol.I_2
import io.sentry.protocol.j_2
import io.sentry.protocol.v
import io.sentry.w1_2
import io.sentry.y0_2
import io.sentry.y1_2

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

import net.dordevio.totp.QrScannerActivity

import camera.BoundSurface
import camera.CameraInitTask
import camera.CameraRuntime
import camera.DefaultEvent
import camera.DynamicRangeInfo
import camera.ImageFrame
import camera.RelayedEvent
import camera.SurfaceRequestInfo
import camera.TransformInfo
import camera.TransformInfoListener
import camera.WrappedImageFrame

import camerabase.CameraEvent
import camerabase.CaptureCallbackRegistry
import camerabase.DeferredSurface
import camerabase.EventForwarder
import camerabase.SurfaceClosedError

import camerainit.InitStep

import camerathreads.CameraExecutors

import capture.SessionOpener
import capture.SurfaceCaptureSession

import completion.CompletionHandle
import completion.CompletionResolver

import deserialize.NumberDeserializer

import dualgl.DualGlSurfaceProcessor

import futures.AsyncTransform
import futures.CallbackRunnable
import futures.ChainedFuture
import futures.FutureUtils
import futures.ResolvedFuture

import gl.GlChecks
import gl.InputFormat

import handlers.ArgHandler

import logging.Logger

import pending.PendingResult

import preview.CallbackBundle
import preview.CallbackHolder
import preview.CaptureOwner
import preview.TexturePreview

import runnables.IndexedRunnable

import supply.ValueSupplier

import support.FrameCallbackAdapter

import tasklisteners.TaskCompletionListener

import tracing.TraceContext

import util.MapFactory

/**
 * Callback whose behaviour is selected by [kind]; [target] and [arg] are the
 * values it captured.
 */
class TaskDispatcher(
    val target: Any?,
    val kind: Int,
    val arg: Any?,
) :
    CompletionResolver,
    TransformInfoListener,
    TaskCompletionListener,
    TracingStateListener,
    y0_2,
    y1_2,
    B1_2,
    io.sentry.android.core.k0_2,
    w1_2,
    AsyncTransform,
    ValueSupplier,
    EventForwarder {

    /**
     * Kind 0: runInitTask schedules renderer initialisation for this single-surface processor with
     * the given dynamic range.
     */
    constructor(target: GlSurfaceProcessor, dynamicRange: DynamicRangeInfo) : this(target, 0, dynamicRange)
    /**
     * Kind 2 follows the same initialisation path for the dual-surface processor.
     */
    constructor(target: DualGlSurfaceProcessor, dynamicRange: DynamicRangeInfo) : this(target, 2, dynamicRange)
    /**
     * Kind 4 captures only the callback registry and the list, which runInitTask later fills; the
     * CaptureOwner argument is accepted but not stored.
     */
    constructor(builder: CaptureOwner, requestBuilder: CaptureCallbackRegistry, captureCallbacks: ArrayList<*>) : this(requestBuilder, 4, captureCallbacks)

    /**
     * Returns a text label for the pending work. The completer is passed on so that the scheduled
     * work, not this call, completes or fails it.
     */
    override fun runInitTask(completer: CompletionHandle): Any = when (kind) {
        0 -> {
            val renderer = target as GlSurfaceProcessor
            val dynamicRange = arg as DynamicRangeInfo
            // RunnableTask kind 1 initialises the renderer and then completes the completer, or
            // fails it on a RuntimeException. IndexedRunnable(8) is passed as the alternative
            // runnable.
            renderer.executeOrElse(
                RunnableTask(renderer, dynamicRange, completer),
                IndexedRunnable(8)
            )
            "Init GlRenderer"
        }
        2 -> {
            val renderer = target as DualGlSurfaceProcessor
            val dynamicRange = arg as DynamicRangeInfo
            // Same as kind 0, but it uses RunnableTask kind 3, which is the dual-processor
            // initialisation branch.
            renderer.executeOrElse(
                RunnableTask(renderer, dynamicRange, completer),
                IndexedRunnable(8)
            )
            "Init GlRenderer"
        }
        4 -> {
            val registry = target as CaptureCallbackRegistry
            val callbacks = arg as ArrayList<Any>
            // The holder wraps the completer. It goes into the caller's list before it is
            // registered, so it is already in the list whenever the registry first calls it on the
            // main thread.
            val callback = CallbackHolder(completer, registry)
            callbacks.add(callback)
            registry.addCallback(CameraExecutors.mainThread(), callback)
            "waitForCaptureResult"
        }
        5 -> {
            val preview = target as TexturePreview
            val surface = arg as Surface?
            Logger.log("TextureViewImpl", "Surface set on Preview.")
            // Offers the surface to the preview's pending request on the main thread.
            // ResultConsumer(2, completer) receives the outcome and carries the completer with it.
            preview.surfaceRequest.provideSurface(
                surface,
                CameraExecutors.mainThread(),
                ResultConsumer(2, completer)
            )
            "provideSurface[request=${preview.surfaceRequest} surface=$surface]"
        }
        8 -> {
            val request = target as androidx.camera.lifecycle.c_2
            val cameraRuntime = arg as CameraRuntime?
            val contexts = request.a
            // The chain is built while holding the monitor of request.a, so concurrent callers
            // build their chains one at a time.
            synchronized(contexts) {
                // Starting from an already resolved empty future makes InitStep(3, cameraRuntime)
                // the first asynchronous step, run on the main thread.
                val completedFuture = ChainedFuture.wrap(ResolvedFuture.EMPTY)
                val transform = AsyncFunctionAdapter(5, InitStep(3, cameraRuntime))
                val executor = CameraExecutors.mainThread()
                val chained = FutureUtils.chainAsync(completedFuture, transform, executor)
                val handler = ArgHandler(completer, cameraRuntime, 10, false)
                val listenerExecutor = CameraExecutors.mainThread()
                // When the chained future settles, CallbackRunnable hands it to ArgHandler, which
                // holds the completer and cameraRuntime.
                chained.addListener(CallbackRunnable(chained, 0, handler), listenerExecutor)
            }
            "ProcessCameraProvider-initializeCameraX"
        }
        24 -> {
            val provider = target as CameraRuntime
            val activity = arg as QrScannerActivity?
            val executor = provider.executor
            // The start time is read here, before the task is queued, and travels inside
            // CameraInitTask.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            executor.execute(
                CameraInitTask(provider, activity, executor, 1, completer, elapsedRealtime)
            )
            "CameraX initInternal"
        }
        else -> {
            // Any other kind stores the completer in the atomic reference so that code holding the
            // reference can settle it later. The label includes the request's hash code.
            val surfaceRequest = target as SurfaceRequestInfo
            val value = arg as AtomicReference<Any?>
            value.set(completer)
            "SurfaceRequest-surface-recreation(${surfaceRequest.hashCode()})"
        }
    }

    /**
     * Maps the finished result of an earlier step to the next pending result.
     */
    override fun apply(result: Any?): PendingResult = when (kind) {
        20 -> {
            val request = target as SessionOpener
            val callback: DeferredSurface = arg as BoundSurface
            @Suppress("UNUSED_VARIABLE")
            val callbackResult = result as Void?
            request.prepare()
            callback.release()
            request.openFuture()
        }
        else -> {
            // Other kinds validate the list of surfaces against the deferred surfaces in arg. The
            // two lists must line up by position.
            val session = target as SurfaceCaptureSession?
            val value = arg as ArrayList<*>
            @Suppress("UNCHECKED_CAST")
            val result = result as List<Surface?>
            Logger.log(
                "SyncCaptureSessionBase",
                "[" + session + "] getSurface done with results: " + result
            )
            // An empty list fails at once with IllegalArgumentException, because a session cannot
            // open without a surface.
            if (result.isEmpty()) {
                val exception = IllegalArgumentException(
                    "Unable to open capture session without surfaces"
                )
                ResolvedFuture(1, exception)
            } else if (result.contains(null)) {
                // A null entry marks a surface that is already closed. Only the first null is
                // reported. For example, results [s0, null, s2] give index 1, so arg[1] goes into
                // SurfaceClosedError.
                val nullIndex = result.indexOf(null)
                val exception = SurfaceClosedError("Surface closed", value[nullIndex] as DeferredSurface?)
                ResolvedFuture(1, exception)
            } else {
                // When every surface is present, the list is returned as an already completed
                // future.
                FutureUtils.completed(result)
            }
        }
    }

    /**
     * Runs only while the weakly held activity still exists. If it has been collected, the method
     * returns without doing anything.
     */
    override fun b() {
        val callback = target as q0_2?
        val activity = (arg as WeakReference<*>).get() as Activity? ?: return
        // Finishing or destroyed activities are skipped, so x_2(callback, 4, activity) is posted to
        // the UI thread only for a live screen.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread(
                x_2(callback, 4, activity)
            )
        }
    }

    /**
     * The incoming event is not used. Both branches forward the captured event object in target to
     * the EventForwarder held in arg.
     */
    override fun forwardEvent(`object`: CameraEvent) {
        when (kind) {
            25 -> {
                val event = target as RelayedEvent
                val value = arg as EventForwarder
                value.forwardEvent(event)
            }
            else -> {
                val event = target as DefaultEvent
                val value = arg as EventForwarder
                value.forwardEvent(event)
            }
        }
    }

    /**
     * Calls callback.t() only when the token is the very same object as the captured one. Kinds 10
     * and 11 compare against target; every other kind compares against target's field e.
     */
    override fun d(token: n0_2) {
        when (kind) {
            10 -> {
                val transaction = target as T2_2
                val callback = arg as b0_2
                if (token === transaction) {
                    callback.t()
                }
            }
            11 -> {
                val transaction = target as n0_2?
                val callback = arg as b0_2
                if (token === transaction) {
                    callback.t()
                }
            }
            else -> {
                val gestures = target as io.sentry.android.core.internal.gestures.g
                val callback = arg as b0_2
                if (token === gestures.e) {
                    callback.t()
                }
            }
        }
    }

    /**
     * Returns the value as a boxed Int, Double or Long, whichever read succeeds first.
     */
    override fun e(): Any {
        val reader = target as NumberDeserializer
        val callback = arg as F0_2
        // Tries integer first, then double, then long
        return try {
            callback.nextInt()
        } catch (exception: Exception) {
            try {
                callback.nextDouble()
            } catch (exception: Exception) {
                // Only this last attempt can throw to the caller; the exceptions from the earlier
                // attempts are discarded.
                callback.nextLong()
            }
        }
    }

    /**
     * Fills the baggage entries only while source.e is true. Setting source.e to false at the end
     * means a later call on the same baggage changes nothing.
     */
    override fun a(event: TraceContext) {
        val data = target as b0_2
        val options = arg as L2_2
        val source = event.baggage as io.sentry.c_2
        if (source.e) {
            val name = data.C()
            val replayId = data.j()
            // The trace id is written in its string form, taken from the traceId cast to v.
            val traceId = (name.traceId as v).toString()
            source.b("sentry-trace_id", traceId)
            source.b("sentry-public_key", options.retrieveParsedDsn().b)
            source.b("sentry-release", options.getRelease())
            source.b("sentry-environment", options.getEnvironment())
            // The replay entry is added only when its value differs from v.b.
            if (v.b != replayId) {
                source.b("sentry-replay_id", replayId.toString())
            }
            source.b("sentry-org_id", options.getEffectiveOrgId())
            // The transaction and sampled entries are written with null values. source.c is
            // cleared only while source.e is still true.
            source.b("sentry-transaction", null)
            if (source.e) {
                source.c = null
            }
            source.b("sentry-sampled", null)
            source.e = false
        }
    }

    /**
     * Picks the renderer's input format from the camera and transform info, and reprograms the
     * renderer only when the format changes.
     */
    override fun updateImageFormat(format: TransformInfo) {
        val processor = target as GlSurfaceProcessor
        val surfaceRequest = arg as SurfaceRequestInfo
        // YUV is chosen only when the camera reports a transform and the format carries a camera
        // transform; otherwise the format is DEFAULT.
        val value = if (surfaceRequest.camera.hasTransform() && format.hasCameraTransform) {
            InputFormat.YUV
        } else {
            InputFormat.DEFAULT
        }
        val renderer = processor.renderer
        // Both checks run before any state changes: the renderer must be initialised, and this
        // call must be on its GL thread.
        GlChecks.checkInitialized(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        val currentFormat = renderer.inputFormat
        // The program for the current output is re-activated only on an actual change, so repeated
        // identical updates do no GL work.
        if (currentFormat != value) {
            renderer.inputFormat = value
            renderer.activateProgram(renderer.currentOutput)
        }
    }

    override fun g(listener: b0_2) {
        when (kind) {
            // Kinds 12 and 15 pass listener.Q a new object that bundles target, listener and arg.
            12 -> {
                val target = target as ActivityLifecycleIntegration?
                val arg = arg as n0_2?
                listener.Q(io.sentry.android.core.e_2(target, listener, arg))
            }
            15 -> {
                val target = target as io.sentry.android.core.internal.gestures.g?
                val arg = arg as n0_2?
                listener.Q(CallbackBundle(target, listener, arg))
            }
            17 -> {
                // Kind 17 builds a user record from two maps. When both maps are null, n(null) is
                // passed instead.
                val userInfo = target as ReadableMap?
                val batchCallback = arg as ReadableMap?
                if (userInfo == null && batchCallback == null) {
                    listener.n(null)
                } else {
                    val value = I_2()
                    if (userInfo != null) {
                        // Each field is copied only when its key is present, so a missing key
                        // leaves that field untouched.
                        if (userInfo.hasKey("email")) {
                            value.a = userInfo.getString("email")
                        }
                        if (userInfo.hasKey("id")) {
                            value.b = userInfo.getString("id")
                        }
                        if (userInfo.hasKey("username")) {
                            value.c = userInfo.getString("username")
                        }
                        if (userInfo.hasKey("ip_address")) {
                            value.d = userInfo.getString("ip_address")
                        }
                        if (userInfo.hasKey("geo")) {
                            // geo is used only when it is present and not null. city, country_code
                            // and region each follow the same key-present rule.
                            val arg = userInfo.getMap("geo")
                            if (arg != null) {
                                val geo = j_2()
                                if (arg.hasKey("city")) {
                                    geo.a = arg.getString("city")
                                }
                                if (arg.hasKey("country_code")) {
                                    geo.b = arg.getString("country_code")
                                }
                                if (arg.hasKey("region")) {
                                    geo.c = arg.getString("region")
                                }
                                value.f = geo
                            }
                        }
                    }
                    if (batchCallback != null) {
                        // Extra entries are copied as strings, and keys whose getString returns
                        // null are left out. For example, {a:"x", b:null} becomes {a:"x"}. The
                        // result is stored through MapFactory.copyOf.
                        val alloc = HashMap<String, String>()
                        val itr = batchCallback.keySetIterator()
                        while (itr.hasNextKey()) {
                            val key = itr.nextKey()
                            val entry = batchCallback.getString(key)
                            if (entry != null) {
                                alloc[key] = entry
                            }
                        }
                        value.g = MapFactory.copyOf(alloc)
                    }
                    listener.n(value)
                }
            }
            else -> {
                // Other kinds: a null map leads to x(key) with only the string; otherwise J
                // receives the map as a HashMap together with the string.
                val context = target as ReadableMap?
                val key = arg as String?
                if (context == null) {
                    listener.x(key)
                } else {
                    listener.J(context.toHashMap(), key)
                }
            }
        }
    }

    /**
     * Runs once the task finishes, whether it succeeded or not. It clears the activity's
     * processing flag and then closes the image.
     */
    override fun onComplete(result: Task<*>) {
        val activity = target as QrScannerActivity
        val image: ImageFrame = arg as WrappedImageFrame
        activity.analyzing.set(false)
        image.close()
    }

    override fun onStateChanged(status: TracingState, isOnMainThread: Boolean) {
        val host = target as ReactHostImpl
        val inspectorTarget = arg as ReactHostInspectorTarget?
        var window: Window? = null
        when (status) {
            TracingState.ENABLED_IN_CDP_MODE, TracingState.ENABLED_IN_BACKGROUND_MODE -> {
                // Kinds CDP and background tracing both start an observer. It reports through
                // FrameCallbackAdapter(5, inspectorTarget) and is attached to the window of
                // host.b(), or to no window when that returns null.
                val observer = FrameTimingsObserver(isOnMainThread, FrameCallbackAdapter(5, inspectorTarget))
                val result = host.b()
                if (result != null) {
                    window = result.window
                }
                observer.setCurrentWindow(window)
                observer.start()
                // The observer is kept in host.t so that the DISABLED branch can stop it later.
                host.t = observer
            }
            TracingState.DISABLED -> {
                // Stopping is skipped when no observer was stored; the field is cleared either
                // way.
                val observer = host.t
                observer?.stop()
                host.t = null
            }
        }
    }

}
