/*
 * One Runnable class stands in for many small tasks. kind selects the branch, and target, arg1 and
 * arg2 are cast to the types that branch expects. Two constructors fix kinds 1 and 3, the
 * renderer-initialisation tasks that TaskDispatcher schedules with a completion handle; other
 * kinds are built with an explicit kind. Branches cover GL-processor initialisation and
 * active-or-not execution, cache writes, surface hand-off to a preview, font loading, lock
 * signalling, screen capture, callback registration and plain forwarding calls. Everything runs on
 * whichever thread executes the task.
 */
package app.glue

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.Surface
import android.view.View

import androidx.lifecycle.x_2
import androidx.lifecycle.z_2

import com.facebook.react.bridge.Callback
import com.facebook.react.modules.dialog.DialogModule

import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.idsync.impl.D_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.b0_2
import io.appmetrica.analytics.impl.u1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.X2_2
import io.sentry.a3_2
import io.sentry.protocol.v
import io.sentry.z1_2

import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import camera.DynamicRangeInfo
import camera.SurfaceRequestInfo

import camerabase.CaptureEventCallback
import camerabase.StateLiveData

import capture.CaptureControl
import capture.RequestListener

import completion.CompletionHandle

import dialoghelpers.DialogHelper

import dualgl.DualGlSurfaceProcessor

import executor.EntryDispatcher

import handlers.ArgHandler

import keys.CacheKey

import logging.Logger

import monitoring.RequestTracker

import pending.PendingResult

import preview.CallbackBundle
import preview.SurfacePreview

import resources.ResourceHandle

import session.SessionCallbackWrapper

import shared.ContextHolder

import store.CacheWriter

import util.EmojiConfigLoader
import util.EmojiLoadCallback
import util.ScreenCapture

/**
 * Runnable whose behaviour is selected by [kind] over the captured
 * [target], [arg1] and [arg2].
 */
class RunnableTask(
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Kind 1: initialises the single-surface GL renderer and reports the outcome to the completion
     * handle.
     */
    constructor(target: GlSurfaceProcessor, arg1: DynamicRangeInfo, arg2: CompletionHandle) : this(target, arg1, arg2, 1)
    /**
     * Kind 3: the same initialisation for the dual-surface processor.
     */
    constructor(target: DualGlSurfaceProcessor, arg1: DynamicRangeInfo, arg2: CompletionHandle) : this(target, arg1, arg2, 3)

    override fun run() {
        when (kind) {
            0 -> {
                val processor = target as GlSurfaceProcessor
                val block1 = arg1 as Runnable
                val block2 = arg2 as Runnable
                // Kinds 0 and 4 run exactly one of the two blocks: block1 while the processor is
                // active, block2 otherwise.
                if (processor.active) {
                    block1.run()
                } else {
                    block2.run()
                }
            }
            1 -> {
                val processor = target as GlSurfaceProcessor
                val dynamicRange = arg1 as DynamicRangeInfo?
                val completionHandle = arg2 as CompletionHandle
                // Only a RuntimeException is routed to fail(). Any other Throwable propagates out
                // of run().
                try {
                    processor.renderer.init(dynamicRange)
                    // complete(null) is reached only after init returns normally.
                    completionHandle.complete(null)
                } catch (exception: RuntimeException) {
                    completionHandle.fail(exception)
                }
            }
            // Kind 2 passes the output target and map entry unchanged to the dispatcher.
            2 -> {
                val dispatcher = target as EntryDispatcher
                val outputTarget = arg1 as OutputTarget?
                val entry = arg2 as MutableMap.MutableEntry<*, *>?
                dispatcher.dispatchEntry(outputTarget, entry)
            }
            3 -> {
                val processor = target as DualGlSurfaceProcessor
                val dynamicRange = arg1 as DynamicRangeInfo?
                val completionHandle = arg2 as CompletionHandle
                try {
                    processor.renderer.init(dynamicRange)
                    completionHandle.complete(null)
                } catch (exception: RuntimeException) {
                    completionHandle.fail(exception)
                }
            }
            4 -> {
                val processor = target as DualGlSurfaceProcessor
                val block1 = arg1 as Runnable
                val block2 = arg2 as Runnable
                if (processor.active) {
                    block1.run()
                } else {
                    block2.run()
                }
            }
            5 -> {
                val writer = target as CacheWriter
                val key = arg1 as CacheKey
                val handle = arg2 as ResourceHandle
                val observer = writer.observer
                // The observer is notified and the handle closed whether or not the write fails
                try {
                    writer.write(key, handle)
                } finally {
                    observer.onWritten(key, handle)
                    // Closing comes after the notification, so the observer is called while the
                    // handle is still open.
                    handle.close()
                }
            }
            6 -> {
                // Kind 6 delegates to DialogModule.a, with a null first argument and the captured
                // helper, bundle and callback.
                DialogModule.a(arg = null, target as DialogHelper?, arg1 as Bundle?, arg2 as Callback?)
            }
            7 -> {
                val preview = target as SurfacePreview
                val request = arg1 as SurfaceRequestInfo
                val listener = arg2 as CallbackBundle?
                val surfaceCallback = preview.surfaceCallback
                // Any previous surface state is cleaned up before the new request is handled.
                surfaceCallback.cleanup()
                // A cancel flagged before this request arrived is consumed here. The flag is
                // reset, the request is cancelled and its completer completed with null, so the
                // request never gets a surface.
                if (surfaceCallback.pendingCancel) {
                    surfaceCallback.pendingCancel = false
                    request.cancel()
                    request.completer.complete(null)
                } else {
                    // Otherwise the request, listener and target size are recorded and
                    // surfaceProvided is reset, and tryToComplete then tries to finish at once.
                    surfaceCallback.request = request
                    surfaceCallback.listener = listener
                    val resolution = request.resolution
                    surfaceCallback.targetSize = resolution
                    surfaceCallback.surfaceProvided = false
                    if (!surfaceCallback.tryToComplete()) {
                        Logger.log("SurfaceViewImpl", "Wait for new Surface creation.")
                        // If the current surface cannot satisfy the request, the holder is fixed
                        // to the requested size, for example 1280x720, and completion waits for
                        // the new surface.
                        surfaceCallback.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                    }
                }
            }
            8 -> {
                val holder = target as ContextHolder
                val loadCallback = arg1 as EmojiLoadCallback
                val executor = arg2 as ThreadPoolExecutor
                try {
                    // A null loader result is turned into a RuntimeException so that it takes the
                    // same failure path as any other error.
                    val pair = EmojiConfigLoader.load(holder.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = pair.config as androidx.emoji2.text.p_2
                    // The executor is stored under the monitor of loader.d.
                    synchronized(loader.d) {
                        loader.f = executor
                    }
                    (pair.config as androidx.emoji2.text.j_2).a(androidx.emoji2.text.l_2(loadCallback, executor))
                } catch (exception: Throwable) {
                    // Any failure, including a missing provider, is reported to the callback, and
                    // the executor is shut down so it takes no further work.
                    loadCallback.onFailed(exception)
                    executor.shutdown()
                }
            }
            9 -> {
                val lock = target as ReentrantLock
                val signalled = arg1 as kotlin.jvm.internal.Ref.BooleanRef
                val condition = arg2 as Condition
                // Condition.signal requires the lock to be held, so the check, the flag write and
                // the signal all happen between lock and unlock. Once the flag is true, later runs
                // signal nothing.
                lock.lock()
                try {
                    if (!signalled.element) {
                        signalled.element = true
                        condition.signal()
                    }
                } finally {
                    lock.unlock()
                }
            }
            // Kinds 10 to 14 pass the three captured values unchanged to a single call.
            10 -> {
                val repository = target as D_2?
                val address = arg1 as io.appmetrica.analytics.idsync.impl.n_2?
                val request = arg2 as RequestConfig?
                io.appmetrica.analytics.idsync.impl.n_2.a(repository, address, request)
            }
            11 -> {
                L0_2.a(
                    target as L0_2?,
                    arg1 as PluginErrorDetails?,
                    arg2 as String?
                )
            }
            12 -> {
                b0_2.a(
                    target as b0_2?,
                    arg1 as Context?,
                    arg2 as AppMetricaLibraryAdapterConfig?
                )
            }
            13 -> {
                (target as u1_2).b(
                    arg1 as Context?,
                    arg2 as AppMetricaConfig?
                )
            }
            14 -> {
                (target as io.sentry.android.replay.screenshot.g).d(
                    arg1 as View?,
                    arg2 as io.sentry.android.replay.viewhierarchy.h_2?
                )
            }
            15 -> {
                val cache = target as io.sentry.cache.g
                val source = arg1 as X2_2?
                val scope = arg2 as z1_2?
                if (source == null) {
                    val context = scope!!.s
                    val default = X2_2(
                        context.traceId as v?,
                        context.spanId as a3_2?,
                        "default",
                        null
                    )
                    default.i = "auto"
                    cache.o(default, "trace.json")
                } else {
                    cache.o(source, "trace.json")
                }
            }
            16 -> {
                @Suppress("UNCHECKED_CAST")
                val result = target as Array<ByteArray?>
                val activity = arg1 as Activity?
                val latch = arg2 as CountDownLatch
                val logger = io.sentry.react.h_2.r
                val buildInfo = io.sentry.react.h_2.s
                // Kind 16 captures the activity's screen, compresses it into result[0], and only
                // then counts the latch down, so a thread waiting on the latch finds the slot
                // already filled.
                result[0] = ScreenCapture.compress(
                    ScreenCapture.capture(activity, io.sentry.android.core.internal.util.f_2.a, logger, buildInfo),
                    logger
                )
                latch.countDown()
            }
            17 -> {
                val control = target as CaptureControl
                val executor = arg1 as Executor?
                val callback = arg2 as CaptureEventCallback?
                val holder = control.callbackHolder
                @Suppress("UNCHECKED_CAST")
                (holder.callbacks as HashSet<Any?>).add(callback)
                @Suppress("UNCHECKED_CAST")
                (holder.executors as ArrayMap<Any?, Any?>).put(callback, executor)
            }
            18 -> {
                val wrapper = target as SessionCallbackWrapper
                val session = arg1 as CameraCaptureSession?
                val surface = arg2 as Surface?
                wrapper.delegate.onSurfacePrepared(session, surface)
            }
            19 -> {
                val monitor = target as RequestTracker
                val listener = arg1 as RequestListener?
                val future = arg2 as PendingResult?
                Log.d("RequestMonitor", "RequestListener " + listener + " done " + monitor)
                // Kind 19 logs the listener, then drops the finished future from the tracker's
                // pending list. Removing a future that is not in the list does nothing.
                @Suppress("UNCHECKED_CAST")
                (monitor.pending as MutableList<Any?>).remove(future)
            }
            else -> {
                val handler = target as ArgHandler
                val previous = arg1 as StateLiveData?
                val next = arg2 as StateLiveData?
                val mediator: x_2 = handler.target as z_2
                // The default kind calls i on the previous value only when there is one. f is
                // always called with next, even when next is null.
                if (previous != null) {
                    mediator.i(previous)
                }
                mediator.f(next)
            }
        }
    }
}
