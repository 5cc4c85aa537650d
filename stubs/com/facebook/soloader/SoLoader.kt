// Stand-in for SoLoader (com.facebook.soloader): records the native libraries asked for; nothing is really loaded.
package com.facebook.soloader

import android.content.Context
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import java.io.IOException

object SoLoader {
    /** Whether init has run. */
    @JvmField @Volatile var a = false
    @JvmField var o: OpenSourceMergedSoMapping? = null
    val loaded: MutableSet<String> = LinkedHashSet()

    @JvmStatic
    @Throws(IOException::class)
    fun init(context: Context, flags: Int) {
        a = true
    }

    @JvmStatic
    @Synchronized
    fun loadLibrary(name: String): Boolean {
        check(a) { "SoLoader.init() not yet called" }
        return loaded.add(o?.mapLibName(name) ?: name)
    }
}
