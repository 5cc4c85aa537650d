// Stand-in for AppMetrica's internals (io.appmetrica.analytics.impl): each records what it is given; nothing is sent.
package io.appmetrica.analytics.impl

import android.app.usage.UsageStatsManager
import android.content.Context
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.plugins.PluginErrorDetails

/** Keeps the arguments of every call it is handed, in order. */
open class Recorder {
    @JvmField
    val calls = ArrayList<List<Any?>>()

    fun record(vararg args: Any?) {
        synchronized(calls) { calls.add(args.toList()) }
    }
}

/** Plugin error reporter. */
class L0_2 : Recorder() {
    companion object {
        fun a(reporter: L0_2?, details: PluginErrorDetails?, message: String?) = reporter!!.record(details, message)

        fun a(reporter: L0_2, details: PluginErrorDetails) = reporter.record(details)
    }
}

/** Library adapter activation. */
class b0_2 : Recorder() {
    companion object {
        fun a(target: b0_2?, context: Context?, config: AppMetricaLibraryAdapterConfig?) = target!!.record(context, config)
    }
}

/** Activation. */
class u1_2 : Recorder() {
    fun b(context: Context?, config: AppMetricaConfig?) = record(context, config)
}

class V_2

class Eb : Recorder() {
    companion object {
        fun a(target: Eb, value: V_2) = target.record(value)
    }
}

class dd : Recorder() {
    companion object {
        fun a(target: dd, values: List<*>) = target.record(values)
    }
}

class tg : Recorder()

class jg : Recorder() {
    companion object {
        fun b(target: tg, error: Throwable) = target.record(error)
    }
}

object ig {
    fun a(target: jg, value: tg) = target.record(value)
}

/** Records each end of the activation barrier's wait. */
class J5_2 : Recorder() {
    companion object {
        fun a(target: J5_2) = target.record()
    }
}

class d2_2 : Recorder()

object v2_2 {
    /** The app's standby bucket, as the manager reports it. */
    fun c(target: d2_2, manager: UsageStatsManager): Any? {
        val bucket = manager.appStandbyBucket
        target.record(bucket)
        return bucket
    }
}
