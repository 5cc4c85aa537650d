// Stand-in for Sentry's protocol types (io.sentry.protocol): only the members this app calls.
package io.sentry.protocol

import java.util.UUID

/** SentryId: 32 hex digits; b is the empty id. */
class v(private val id: String = UUID.randomUUID().toString().replace("-", "")) {
    override fun toString() = id
    override fun equals(other: Any?) = other is v && other.id == id
    override fun hashCode() = id.hashCode()

    companion object {
        @JvmField val b = v("0".repeat(32))
    }
}

/** User: email, id, username, ip address, geo, data. */
class I_2 {
    @JvmField var a: String? = null
    @JvmField var b: String? = null
    @JvmField var c: String? = null
    @JvmField var d: String? = null
    @JvmField var f: j_2? = null
    @JvmField var g: Map<String, String>? = null
}

/** Geo: city, country code, region. */
class j_2 {
    @JvmField var a: String? = null
    @JvmField var b: String? = null
    @JvmField var c: String? = null
}

/** Feature flags. */
class h_2

class SdkVersion(@JvmField var a: String, @JvmField var version: String)

class SentryException(@JvmField var type: String?, @JvmField var b: String?, @JvmField var e: SentryStackTrace?)

class SentryStackTrace(@JvmField var a: List<SentryStackFrame>?)

/** Frame: function, module, file name (c), line. */
class SentryStackFrame(@JvmField var function: String?, @JvmField var module: String?, @JvmField var c: String?, @JvmField var lineno: Int)
