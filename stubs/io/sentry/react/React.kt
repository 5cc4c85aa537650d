// Stand-in for Sentry's React Native Android module (io.sentry.react): only the members this app calls.
package io.sentry.react

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import io.sentry.ILogger
import io.sentry.K1_2
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.L_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.k2_2
import io.sentry.protocol.SdkVersion
import org.json.JSONException
import org.json.JSONObject

object b_2 {
    @JvmField val c = L_2("RNSentrySDK")

    /** The app's assets/sentry.options.json, or null when missing or unreadable. */
    @JvmStatic
    fun d(context: Context): JSONObject? = try {
        context.assets.open("sentry.options.json").bufferedReader().use { JSONObject(it.readText()) }
    } catch (e: Exception) {
        c.k(k2_2.WARNING, "Could not read sentry.options.json", e)
        null
    }

    /** The JSON as a map; null when a value has no map form (arrays). */
    @JvmStatic
    fun b(json: JSONObject): JavaOnlyMap? = try {
        toMap(json)
    } catch (e: JSONException) {
        c.k(k2_2.ERROR, "Could not convert the options to a map", e)
        null
    }

    private fun toMap(json: JSONObject): JavaOnlyMap {
        val map = JavaOnlyMap()
        for (key in json.keys()) {
            when (val value = json.get(key)) {
                JSONObject.NULL -> map.putNull(key)
                is JSONObject -> map.putMap(key, toMap(value))
                is Boolean -> map.putBoolean(key, value)
                is Number -> map.putDouble(key, value.toDouble())
                is String -> map.putString(key, value)
                else -> throw JSONException("Unsupported value for $key")
            }
        }
        return map
    }

    /** React Native defaults: the SDK is named as the React Native one. */
    @JvmStatic
    fun e(options: SentryAndroidOptions, activity: Activity?) {
        val sdk = options.sdkVersion ?: SdkVersion("", "8.0.0")
        sdk.a = "sentry.java.android.react-native"
        options.sdkVersion = sdk
    }
}

/** Runs its configurers in order. */
class a_2(private val configurers: Array<K1_2<SentryAndroidOptions>>) : K1_2<SentryAndroidOptions> {
    override fun a(options: SentryAndroidOptions) {
        for (c in configurers) c.a(options)
    }
}

/** Applies the options file's map. */
class n_2(private val map: ReadableMap, private val logger: ILogger) : K1_2<SentryAndroidOptions> {
    override fun a(options: SentryAndroidOptions) {
        logger.l(k2_2.DEBUG, "Applying options from the configuration file")
        val m = map.toHashMap()
        if ("dsn" in m) options.dsn = m["dsn"] as String?
        if ("environment" in m) options.environment = m["environment"] as String?
        if ("release" in m) options.release = m["release"] as String?
        if ("dist" in m) options.dist = m["dist"] as String?
        (m["sendDefaultPii"] as Boolean?)?.let { options.isSendDefaultPii = it }
        (m["maxBreadcrumbs"] as Number?)?.let { options.maxBreadcrumbs = it.toInt() }
        (m["tracesSampleRate"] as Number?)?.let { options.tracesSampleRate = it.toDouble() }
    }
}

/** Applies the React Native defaults for the given activity. */
class m_2(private val activity: Activity?) : K1_2<SentryAndroidOptions> {
    override fun a(options: SentryAndroidOptions) = b_2.e(options, activity)
}

object h_2 {
    @JvmField val q = L_2("RNSentry")
    @JvmField val r: ILogger = q
    @JvmField val s = BuildInfoProvider()
}
