/*
 * Packs many unrelated tasks into one Runnable: run switches on id and casts first and second to
 * the types that branch needs. A mismatched pair fails with ClassCastException when run is called.
 * Ids 0 and 20 are the wrappers that SerialExecutor queues. Each runs the wrapped task and then
 * calls drainQueue, so queued tasks start one at a time. Several ids set up camera surfaces or
 * camera use cases. Many others just forward both values to a single call.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Process
import android.os.Trace
import android.view.Surface
import android.view.ViewGroup

import androidx.camera.view.PreviewView

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.modules.blob.BlobCollector
import com.facebook.react.modules.blob.BlobModule
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.runtime.ReactHostImpl

import app.dispatch.ProxyDispatcher

import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.Eb
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.dd
import io.appmetrica.analytics.impl.ig
import io.appmetrica.analytics.impl.jg
import io.appmetrica.analytics.impl.tg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.E1_2
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.h0_2
import io.sentry.l0_2

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import net.dordevio.totp.QrScannerActivity
import net.dordevio.totp.R

import app.bridge.QrScannerCallbacks

import u4.H4_2

import x.a0_2

import z.c0_2
import z.d0_2

/** Runnable whose work is chosen by [id]; [first] and [second] are the values it works on. */
class SwitchRunnable(val first: Any?, val id: Int, val second: Any?) : Runnable {

    /**
     * Fixes id 29, which no explicit branch matches, so run takes the else branch with both l0_2
     * values.
     */
    constructor(integration: ActivityLifecycleIntegration, first: l0_2, second: l0_2) : this(first, 29, second)

    /**
     * Argument order is swapped against the primary constructor: the runnable becomes first and
     * the receiver becomes second. SerialExecutor mode 2 builds its wrappers this way with id 20.
     */
    constructor(second: Any?, runnable: Runnable, id: Int) : this(runnable, id, second)

    override fun run() { when (id) {

        // The finally block is needed because SerialExecutor.execute only drains when active is
        // null. If the task threw and drainQueue were skipped, active would keep pointing at this
        // wrapper and every later task would just sit in the queue.
        0 -> {
            val runnable = first as Runnable
            val executor = second as SerialExecutor
            try {
                runnable.run()
            } finally {
                executor.drainQueue()
            }
        }

        // Like ids 5, 13–15, 18, 19 and 21–28, this branch only forwards the two values to one
        // call.
        1 -> BlobCollector.a(first as ReactApplicationContext, second as BlobModule)

        2 -> {
            val processor = first as H.f_2
            val output = second as H.q_2
            // Cases 2 and 7 match except for the processor type and the tag passed to D.e_2 (1
            // here, 2 there). The surface is then stored in processor.h under output.
            val surface = output.j(processor.c, D.e_2(processor, 1, output))
            processor.a.g(surface)
            processor.h[output] = surface
        }

        3 -> {
            val processor = first as H.f_2
            val request = second as x.l0_2
            processor.i++
            val renderer = processor.a
            J.i_2.d(renderer.a, true)
            J.i_2.c(renderer.c)
            // The texture wraps renderer.m and gets the request's size as its default buffer size;
            // for example, a 1280x720 request gives 1280x720 buffers.
            val texture = SurfaceTexture(renderer.m)
            val size = request.b
            texture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(texture)
            val executor = processor.c
            request.b(executor, H.b_2(processor, 1, request))
            request.a(surface, executor, H.e_2(processor, request, texture, surface))
            // The listener is registered last, after the surface has been handed to the request;
            // processor.d is passed in the Handler position of the Android API.
            texture.setOnFrameAvailableListener(processor, processor.d)
        }

        4 -> {
            val output = first as H.q_2
            val valueCallback = (second as AtomicReference<*>).get() as e0.a_2<Any?>
            valueCallback.accept(x.i_2(output))
        }

        5 -> (first as G5.h_2).C(second as H5.e_2)

        6 -> {
            val processor = first as I.e_2
            val request = second as x.l0_2
            processor.e++
            val renderer = processor.a
            val primary = request.e
            val size = request.b
            J.i_2.d(renderer.a, true)
            J.i_2.c(renderer.c)
            // The primary flag picks the texture name and where the texture is stored. Only the
            // non-primary texture, kept in j, gets a frame listener.
            val texture = SurfaceTexture(if (primary) renderer.n else renderer.o)
            texture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(texture)
            request.a(surface, processor.c, I.d(processor, texture, surface))
            if (primary) processor.i = texture
            else {
                processor.j = texture
                texture.setOnFrameAvailableListener(processor, processor.d)
            }
        }

        7 -> {
            val processor = first as I.e_2
            val output = second as H.q_2
            val surface = output.j(processor.c, D.e_2(processor, 2, output))
            processor.a.g(surface)
            processor.h[output] = surface
        }

        8 -> {
            val runnable = first as Runnable
            try {
                // Any failure to lower the priority is swallowed, so the task still runs at the
                // thread's current priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            } catch (ignored: Throwable) {}
            runnable.run()
        }

        9 -> {
            val dispatcher = first as ProxyDispatcher
            val request = second as x.l0_2
            (dispatcher.target as PreviewView).l.j(request)
        }

        10 -> {
            val implementation = first as M.u_2
            val request = second as x.l0_2
            val current = implementation.h
            // Compared by identity, so a callback for an older request leaves the fields of a
            // newer current request untouched.
            if (current != null && current === request) {
                implementation.h = null
                implementation.g = null
            }
            val listener = implementation.l
            // The listener is called once and then cleared, so running this branch again does not
            // call it a second time.
            if (listener != null) {
                listener.b()
                implementation.l = null
            }
        }

        11 -> {
            val future = first as C.b_2
            val activity = second as QrScannerActivity
            try {
                val cameraProvider = future.get() as androidx.camera.lifecycle.c_2
                val previewBuilder = L.e_2(3).b
                // When previewView has no display, for example before it is attached, the rotation
                // falls back to ROTATION_0.
                val rotation = activity.previewView.display?.rotation ?: Surface.ROTATION_0
                val targetRotation = z.Q_2.e0
                // The same display rotation is written under both keys.
                previewBuilder.t(targetRotation, rotation)
                previewBuilder.t(z.Q_2.f0, rotation)
                val previewConfig = d0_2(c0_2.k(previewBuilder))
                z.Q_2.i(previewConfig)
                val preview = a0_2(previewConfig)
                preview.p = a0_2.w
                preview.C(activity.previewView.surfaceProvider)

                val analysisBuilder = L.e_2(2).b
                analysisBuilder.t(targetRotation,
                    activity.previewView.display?.rotation ?: Surface.ROTATION_0)
                analysisBuilder.t(z.N_2.b, 0)
                val analysisConfig = z.N_2(c0_2.k(analysisBuilder))
                z.Q_2.i(analysisConfig)
                val imageAnalysis = x.D_2(analysisConfig)
                imageAnalysis.D(activity.analysisExecutor, QrScannerCallbacks(activity))

                // Unbind everything before binding the preview and the analysis use cases.
                Trace.beginSection(H4_2.d("CX:unbindAll"))
                try {
                    F3.a_2.a()
                    androidx.camera.lifecycle.c_2.b(cameraProvider, 0)
                    cameraProvider.c.i()
                } finally {
                    // Ending the section in finally keeps begin and end balanced even when
                    // unbinding throws.
                    Trace.endSection()
                }
                // Binding runs only after the unbind block has finished without throwing.
                cameraProvider.c(activity, x.p_2.c, preview, imageAnalysis)
            } catch (e: Exception) {
                // Any Exception during setup, including the one from future.get, finishes the
                // scanner with this code and the localized message instead of reaching the caller.
                activity.finishWithError("QR_CAMERA_UNAVAILABLE", activity.getString(R.string.qr_scan_camera_error))
            }
        }

        12 -> {
            val activity = first as QrScannerActivity
            val value = second as String
            // The scanned value goes back to the caller with RESULT_OK under the extra key; finish
            // then closes the scanner.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("net.dordevio.totp.extra.QR_VALUE", value))
            activity.finish()
        }

        13 -> StatusBarModule.b(first as Activity, second as String)

        14 -> (first as S1.p_2).c(second as Typeface)

        15 -> {
            val host = first as ReactHostImpl
            val task = second as b3.g<*>
            // checkNotNull throws IllegalStateException before host.f runs if task.c() returns
            // null.
            host.f(checkNotNull(task.c()))
        }

        16 -> {
            val container = first as ViewGroup
            container.endViewTransition(null)
            throw NullPointerException()
        }

        17 -> {
            val callable = first as Callable<*>
            val dispatcher = second as ProxyDispatcher
            val continuation = b3.e_2(dispatcher, 0)
            try {
                val task = callable.call() as b3.g<Any?>
                // The completion check and the enqueue of the continuation both happen while
                // task.a is held. A finished task hands itself to the continuation at once, and an
                // unfinished one adds the continuation to task.f.
                synchronized(task.a) {
                    val completed = synchronized(task.a) { task.b }
                    if (completed) continuation.a(task)
                    else task.f.add(continuation)
                }
            } catch (e: CancellationException) {
                // Cancellation is handled on its own path; every other Exception from the callable
                // goes to trySetException instead.
                dispatcher.ensureCancellable()
            } catch (e: Exception) {
                dispatcher.trySetException(e)
            }
        }

        18 -> io.appmetrica.analytics.billing.impl.j_2.a(
            first as io.appmetrica.analytics.billing.impl.j_2, second as ProductInfo)

        19 -> (first as e2.z_2).k(second as h3.f_2)

        20 -> {
            // Same wrapper as id 0, built through the swapped-argument constructor by
            // SerialExecutor mode 2.
            val runnable = first as Runnable
            val executor = second as SerialExecutor
            try { runnable.run() } finally { executor.drainQueue() }
        }

        21 -> MessageQueueThreadImpl.a(first as SimpleSettableFuture<Any?>, second as Callable<Any?>)

        22 -> io.appmetrica.analytics.idsync.impl.n_2.a(
            first as io.appmetrica.analytics.idsync.impl.n_2, second as RequestConfig)

        23 -> Eb.a(first as Eb, second as io.appmetrica.analytics.impl.V_2)

        24 -> L0_2.a(first as L0_2, second as PluginErrorDetails)

        25 -> dd.a(first as dd, second as List<*>)

        26 -> ig.a(first as jg, second as tg)

        27 -> jg.b(first as tg, second as Throwable)

        // Passes the shutdownTimeoutMillis read from scopes.m() to h0_2.a.
        28 -> {
            val scopes = first as E1_2
            (second as h0_2).a(scopes.m().shutdownTimeoutMillis)
        }

        else -> ActivityLifecycleIntegration.j(first as l0_2, second as l0_2)
    }}
}
