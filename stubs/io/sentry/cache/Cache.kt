// Stand-in for Sentry's disk caches (io.sentry.cache): only the members this app calls.
package io.sentry.cache

import io.sentry.L2_2
import io.sentry.k2_2
import java.io.File
import java.nio.charset.Charset

object a_2 {
    /** The named folder under the options' cache dir, created; null without a cache dir. */
    fun b(options: L2_2, name: String): File? {
        val root = options.cacheDirPath ?: return null
        return File(root, name).also { it.mkdirs() }
    }
}

class c_2(@JvmField val a: L2_2)

/** Scope observer persisting scope values as JSON files in the .scope-cache folder. */
class g(@JvmField val a: L2_2) {
    fun o(entity: Any, fileName: String) {
        val dir = a_2.b(a, ".scope-cache") ?: return a.logger.l(k2_2.INFO, "Cache dir is not set, cannot store in scope cache")
        try {
            File(dir, fileName).bufferedWriter(c).use { a.getSerializer().a(entity, it) }
        } catch (e: Throwable) {
            a.logger.k(k2_2.ERROR, "Error persisting entity: $fileName", e)
        }
    }

    companion object {
        @JvmField val c: Charset = Charsets.UTF_8
    }
}
