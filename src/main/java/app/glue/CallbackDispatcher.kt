/*
 * Forwards callbacks from camera, input, analytics and error-reporting code through one class.
 * Each override casts target to the type its interface call expects, then forwards to it or
 * updates it. The methods f, g, completeFuture and apply_3 serve several roles and branch on kind
 * to choose the cast and the action. The class keeps no state beyond kind and target, so each kind
 * must be paired with a target of the matching type, or the cast throws ClassCastException when
 * the callback fires. Some branches hand work to the UI thread or to an executor, so their effects
 * land after the callback returns.
 */
package app.glue

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.ClipData
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.lifecycle.A_2

import arch.Mapper
import async.FutureFunction
import camera.LiveState
import camera.SessionController
import compat.ContentInfoBuilderApi31
import concurrent.PendingResult
import functions.UnaryFunction
import futures.FutureBinder
import futures.ResultSink
import inputmethod.InputContentInfoImpl
import keys.UriKey
import loader.ClassProbe
import predicates.KeyPredicate
import preview.TexturePreview
import requests.CancelCallback
import runnables.TaskRunnable
import scanner.ScanResultHandler
import scopes.ScopeAction
import support.SupportDispatcher
import tasks.SuccessListener
import view.ContentInfoBuilder
import view.ContentReceiving
import view.LegacyContentInfoBuilder
import widget.ReceivingEditText

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.J5_2
import io.appmetrica.analytics.impl.d2_2
import io.appmetrica.analytics.impl.v2_2
import io.sentry.B1_2
import io.sentry.ILogger
import io.sentry.I_2
import io.sentry.L2_2
import io.sentry.S2_2
import io.sentry.T2_2
import io.sentry.W2_2
import io.sentry.Y2_2
import io.sentry.android.core.F_2
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.W_2
import io.sentry.android.core.k0_2
import io.sentry.android.core.x_2
import io.sentry.b0_2
import io.sentry.b2
import io.sentry.e2_2
import io.sentry.g3_2
import io.sentry.k2_2
import io.sentry.n0_2
import io.sentry.w1_2
import io.sentry.y2_2

import java.io.File
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements many callback interfaces at once; [kind] selects which behaviour runs
 * against the object held in [target].
 */
class CallbackDispatcher(
    val kind: Int,
    val target: Any?) : FutureBinder, KeyPredicate, CancelCallback, FutureFunction, Mapper, FunctionWithThrowable, ActivationBarrierCallback, Y2_2, B1_2, k0_2, io.sentry.util.d, y2_2, w1_2, SuccessListener, A_2 {

    /**
     * Drops its first argument and delegates, so callers passing three values get the same kind
     * and target as the primary constructor.
     */
    constructor(ignored: Any?, kind: Int, target: Any?) : this(kind, target)

    /**
     * Ignores the action it is given and always sends a new ScopeAction(3) to the target's U.
     */
    override fun cancelRequest(action: ScopeAction) {
        (target as b0_2).U(ScopeAction(3))
    }

    /**
     * Returns whether the key matches the held Uri; a key that is not a UriKey throws on the cast
     * instead of returning false.
     */
    override fun apply_2(key: Any): Boolean {
        target as Uri
        key as UriKey
        return key.matches(target)
    }

    /**
     * Posts an x_2 of kind 2 to the activity's UI thread only when all four hold: the activity is
     * still available from target.d, target.c is set, target.e is false, and F_2.e.d is not true
     * (null counts as not true).
     */
    override fun b() {
        target as FeedbackShakeIntegration
        val activity = target.d?.get() as Activity?
        val isShowingFeedbackUi = F_2.e.d
        if (activity != null && target.c != null && !target.e && isShowingFeedbackUi != true) {
            activity.runOnUiThread(x_2(
                target,
                2,
                activity,
            ))
        }
    }

    /**
     * Tags events whose sdk name is one of the two React Native names with an origin and
     * environment, then passes the event on to the chained processor. A null sdk or any other name
     * leaves the event untagged.
     */
    override fun c(event: b2, hint: I_2): b2? {
        target as y2_2?
        val sdk = event.c
        if (sdk != null) {
            val sdkName = sdk.a
            when (sdkName) {
                "sentry.java.android.react-native" -> {
                    event.b("event.origin", "android")
                    event.b("event.environment", "java")
                }
                "sentry.native.android.react-native" -> {
                    event.b("event.origin", "android")
                    event.b("event.environment", "native")
                }
                else -> {}
            }
        }
        // The target is cast to a nullable type, so with no chained processor the event is
        // returned unchanged.
        return if (target != null) target.c(event, hint) else event
    }

    /**
     * On API 25+ with flag bit 1 set, permission is requested first, and a failure returns false
     * without inserting anything. Returns true only when receiveContent yields null.
     */
    fun onCommitContent(inputContentInfoCompat: SupportDispatcher, flags: Int, opts: Bundle?): Boolean {
        target as ReceivingEditText

        var opts = opts
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                (inputContentInfoCompat.target as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }

            val copy = (inputContentInfoCompat.target as InputContentInfoImpl).unwrap() as Parcelable?
            opts = if (opts == null) {
                Bundle()
            } else {
                Bundle(opts)
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", copy)
        }

        val info = inputContentInfoCompat.target as InputContentInfoImpl
        val clip = ClipData(info.description, ClipData.Item(info.getContentUri()))
        val sdk = Build.VERSION.SDK_INT
        val builder: ContentInfoBuilder
        // Both builders get the same clip and source 2; the legacy builder takes them through
        // fields instead of its constructor.
        if (sdk >= 31) {
            builder = ContentInfoBuilderApi31(clip, 2)
        } else {
            val legacy = LegacyContentInfoBuilder(0)
            builder = legacy
            legacy.clip = clip
            legacy.source = 2
        }

        builder.setLinkUri(info.getLinkUri())
        builder.setExtras(opts)

        val build = builder.build()
        return ContentReceiving.receiveContent(target, build) == null
    }

    /**
     * After passing the span to the optional filter q, calls n() only when old.g is set and either
     * old.f is false or every entry of target.c has f true or a non-null b. An empty c passes that
     * check. One entry with f false and b null blocks n() while old.f is true. If old.g is null,
     * s(new.b, null) runs only when new.a is true.
     */
    override fun e(span: W2_2) {
        target as T2_2
        val filter = target.q
        filter?.b(span)

        val new: S2_2 = target.f
        val old: g3_2 = target.r
        if (old.g != null) {
            if (!old.f || target.c.all { it.f || it.b != null }) {
                target.n()
            }
        } else if (new.a) {
            target.s(new.b, null)
        }
    }

    /**
     * Kind 16 returns the target itself, 20 returns its serializer, 21 builds the breadcrumbs
     * queue, and any other kind reports whether the FrameMetricsAggregator class can be loaded,
     * using target as the logger.
     */
    override fun f(): Any? {
        val type = this.kind
        when (type) {
            16 -> {
                return target as e2_2
            }

            20 -> {
                target as io.sentry.cache.c_2
                return target.a.getSerializer()
            }

            21 -> {
                target as io.sentry.cache.g
                val options: L2_2 = target.a
                val cacheDir = io.sentry.cache.a_2.b(options, ".scope-cache")
                // Without a cache directory, the INFO message is logged and b_2() is returned in
                // place of a file-backed queue.
                if (cacheDir == null) {
                    options.getLogger().l(k2_2.INFO, "Cache dir is not set, cannot store in scope cache")
                    return io.sentry.cache.tape.b_2()
                }
                val breadcrumbsFile = File(cacheDir, "breadcrumbs.json")
                var queue: io.sentry.cache.tape.i_2? = null
                try {
                    val maxBreadcrumbs = options.getMaxBreadcrumbs()
                    // If the queue constructor throws, the file handle is closed before
                    // rethrowing. Only IOException reaches the recovery path below, and other
                    // throwables propagate.
                    val raf = io.sentry.cache.tape.i_2.A0(breadcrumbsFile)
                    try {
                        queue = io.sentry.cache.tape.i_2(breadcrumbsFile, raf, maxBreadcrumbs)
                    } catch (t: Throwable) {
                        raf.close()
                        throw t
                    }
                } catch (ignored: IOException) {
                    // On an IOException the file is deleted and the queue is rebuilt once. A
                    // second IOException logs at ERROR and falls back to b_2(), like the
                    // missing-directory case.
                    try {
                        breadcrumbsFile.delete()
                        val maxBreadcrumbs = options.getMaxBreadcrumbs()
                        val raf = io.sentry.cache.tape.i_2.A0(breadcrumbsFile)
                        try {
                            queue = io.sentry.cache.tape.i_2(breadcrumbsFile, raf, maxBreadcrumbs)
                        } catch (t: Throwable) {
                            raf.close()
                            throw t
                        }
                    } catch (error: IOException) {
                        options.getLogger().k(k2_2.ERROR, "Failed to create breadcrumbs queue", error)
                        return io.sentry.cache.tape.b_2()
                    }
                }
                // queue is non-null here because every path that leaves it unset has already
                // returned.
                return io.sentry.cache.tape.d(queue!!, SupportDispatcher(6, target))
            }

            else -> return ClassProbe.isAvailable("androidx.core.app.FrameMetricsAggregator", target as ILogger)
        }
    }

    /**
     * Kind selects what is read from or scheduled on the scope, and any unlisted kind takes the
     * replay branch at the end.
     */
    override fun g(scope: b0_2) {
        val type = this.kind
        when (type) {
            11 -> {
                target as n0_2
                // Kind 11 queues a ScopeTask of kind 11 on the scope through Q.
                scope.Q(ScopeTask(
                    target,
                    11,
                    scope,
                ))
            }
            13 -> {
                // Stores a clone of the scope, and each call replaces the previously stored one.
                target as AtomicReference<b0_2>
                target.set(scope.clone())
            }
            14 -> {
                target as W_2
                val sessionStartTime = target.a
                // Records a start time only while the stored value is still 0, so the first
                // session with a start time wins. Example: stored 0 and a session start of 1000
                // stores 1000, and a later session at 2000 is ignored.
                if (sessionStartTime.get() == 0L) {
                    val session = scope.y()
                    if (session != null && session.c() != null) {
                        sessionStartTime.set(session.c().getTime())
                    }
                }
            }
            15 -> {
                // Sets the flag once a scope carries a session with a non-null c(); this branch
                // never sets it back to false.
                target as AtomicBoolean
                val session = scope.y()
                if (session != null && session.c() != null) {
                    target.set(true)
                }
            }
            17 -> {
                target as io.sentry.android.core.internal.gestures.g
                // Kind 17 queues a ScopeTask of kind 16, not 17.
                scope.Q(ScopeTask(
                    target,
                    16,
                    scope,
                ))
            }
            18 -> {
                target as io.sentry.android.replay.capture.g
                scope.l(target.h())
            }
            else -> {
                target as io.sentry.android.replay.capture.p_2
                scope.l(target.h())
                // Keeps the text after the last dot, or the whole string when there is none.
                // "com.app.MainActivity" becomes "MainActivity", "Main" stays "Main", and a null
                // P() gives null.
                val screen = scope.P()?.let { it.substringAfterLast('.', it) }
                // getAndSet swaps the screen atomically. The task runs only when the screen
                // actually changed, so repeated scopes carrying the same screen trigger nothing.
                val previous = target.l.b.getAndSet(screen)
                if (previous != screen) {
                    val task = io.sentry.android.replay.capture.a_2(previous, screen, target.l.d, 3)
                    val capture = target.l.c
                    val options: L2_2 = capture.a
                    // When threadChecker.c() is true the task is submitted to the scheduled
                    // executor. Otherwise it runs inline, and any throwable is logged at ERROR
                    // instead of reaching the caller.
                    if (options.threadChecker.c()) {
                        (capture.e.value as ScheduledExecutorService)
                            .submit(io.sentry.android.replay.util.g(TaskRunnable(25, task), "CaptureStrategy.runInBackground"))
                    } else {
                        try {
                            task.invoke()
                        } catch (t: Throwable) {
                            options.logger.k(k2_2.ERROR, "Failed to execute task CaptureStrategy.runInBackground", t)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the success result straight to the scan handler.
     */
    override fun onSuccess(result: Any) {
        val handler = target as ScanResultHandler
        handler.invoke(result)
    }

    /**
     * Hands the target to J5_2's static a once the activation barrier wait ends.
     */
    override fun onWaitFinished() {
        J5_2.a(target as J5_2)
    }

    /**
     * Each branch hands the completer to the target so it can finish the future later, and returns
     * a label string. Kind 2 and any unlisted kind take the SessionController branch.
     */
    override fun completeFuture(completer: ResultSink): Any? {
        val type = this.kind
        when (type) {
            0 -> {
                target as SettableResult
                target.completer = completer
                return "SettableFuture hashCode: " + target.hashCode()
            }

            1 -> {
                target as SurfaceOutputHolder
                target.closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }

            3 -> {
                target as TexturePreview
                target.nextFrameCompleter.set(completer)
                return "textureViewImpl_waitForNextFrame"
            }

            else -> {
                target as SessionController
                // This branch does not store the completer; it passes it into an x_2 of kind 21
                // that runs on the controller's executor.
                target.executor.execute(x_2(target, 21, completer))
                return "updateSessionConfigAsync"
            }
        }
    }

    /**
     * Pushes the value into the LiveState.
     */
    override fun x(value: Any?) {
        val liveState = target as LiveState
        liveState.setState(value)
    }

    /**
     * Runs the function on the recording state; a result that is not a PendingResult throws on the
     * cast.
     */
    override fun apply(recordingState: Any): PendingResult {
        val resultSupplier = target as UnaryFunction
        val result = resultSupplier.invoke(recordingState)
        return result as PendingResult
    }

    /**
     * Kind 6 runs the held function, kind 7 expects a LocationManager argument, and any other kind
     * expects a UsageStatsManager. A wrong argument type throws on the cast.
     */
    override fun apply_3(arg: Any?): Any? {
        when (kind) {
            6 -> {
                target as UnaryFunction
                return target.invoke(arg) as androidx.camera.lifecycle.c_2?
            }

            7 -> {
                target as io.appmetrica.analytics.location.impl.u_2
                val locationManager = arg as LocationManager
                return io.appmetrica.analytics.location.impl.u_2.a(target, locationManager)
            }

            else -> {
                target as d2_2
                return v2_2.c(target, arg as UsageStatsManager)
            }
        }
    }
}
