// Stand-in for Sentry's Android SDK (io.sentry.android.core): only the members this app calls.
package io.sentry.android.core

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.Context
import android.util.Log
import future.Completer
import io.sentry.ILogger
import io.sentry.K1_2
import io.sentry.L2_2
import io.sentry.Sentry
import io.sentry.b0_2
import io.sentry.k2_2
import io.sentry.l0_2
import io.sentry.n0_2
import io.sentry.protocol.SdkVersion
import io.sentry.y1_2
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/** Logger writing to android.util.Log under a tag; the Int form uses the default tag. */
class L_2(private val tag: String) : ILogger {
    constructor(@Suppress("UNUSED_PARAMETER") variant: Int) : this("Sentry")

    override fun l(level: k2_2, message: String) = log(level, message, null)
    override fun k(level: k2_2, message: String, throwable: Throwable?) = log(level, message, throwable)
    override fun d(level: k2_2, throwable: Throwable?, message: String) = log(level, message, throwable)

    private fun log(level: k2_2, message: String, t: Throwable?) {
        Log.println(Log.DEBUG + level.ordinal, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
    }
}

class SentryAndroidOptions : L2_2() {
    init {
        sdkVersion = SdkVersion("sentry.java.android", "8.0.0")
    }
}

/** SentryAndroid. */
object f0_2 {
    /** Configures new options with the cache folder under context.cacheDir, then enables Sentry if they hold a dsn. */
    @JvmStatic
    fun b(context: Context, configuration: K1_2<SentryAndroidOptions>, logger: ILogger) {
        try {
            val options = SentryAndroidOptions()
            options.logger = logger
            options.cacheDirPath = File(context.cacheDir, "sentry").path
            configuration.a(options)
            Sentry.init(options)
        } catch (e: Throwable) {
            logger.k(k2_2.FATAL, "Fatal error during SentryAndroid.init(...)", e)
            throw e
        }
    }
}

class BuildInfoProvider

/** Shake listener. */
interface k0_2 {
    fun b()
}

class FeedbackShakeIntegration {
    @JvmField var c: SentryAndroidOptions? = null
    @JvmField var d: WeakReference<Activity>? = null
    @JvmField var e = false
}

/** Feedback dialog state: d is whether it shows. */
class F_2 {
    @JvmField var d: Boolean? = null

    companion object {
        @JvmField val e = F_2()
    }
}

class q0_2 {
    @JvmField var a: WeakReference<Activity>? = null
}

/** Posted task: kind 2 shows the shake feedback, 4 records the activity, others complete a session update. */
class x_2(private val target: Any?, private val kind: Int, private val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                (target as FeedbackShakeIntegration).e = true
                F_2.e.d = true
            }
            4 -> (target as q0_2?)?.a = WeakReference(arg as Activity)
            // The session config update is done: its future completes with null.
            else -> (arg as Completer).set(null)
        }
    }
}

class ActivityLifecycleIntegration {
    companion object {
        /** Finishes whichever of the two spans is still open. */
        fun j(first: l0_2, second: l0_2) {
            if (!first.isFinished()) first.finish()
            if (!second.isFinished()) second.finish()
        }
    }
}

/** Scope transaction check: the scope already holds a transaction, so this one is not bound. */
class e_2(private val integration: ActivityLifecycleIntegration?, private val scope: b0_2, private val transaction: n0_2?) : y1_2 {
    override fun d(token: n0_2) {}
}

class W_2 {
    @JvmField val a = AtomicLong()
}

class o_2(@JvmField val b: L2_2)

abstract class P_2 : ContentProvider()

object K_2 {
    /** Whether this process is at foreground importance. */
    fun k(): Any? = try {
        ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }.importance ==
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    } catch (e: RuntimeException) {
        false
    }
}
