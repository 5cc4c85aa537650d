// Stand-in for AndroidX Emoji2's font loading (androidx.emoji2.text): fetches the emoji font from its provider.
package androidx.emoji2.text

import android.content.Context
import android.graphics.Typeface
import android.provider.FontRequest
import android.provider.FontsContract
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import util.EmojiLoadCallback

/** Metadata loader: a(callback) loads and answers through the callback. */
fun interface j_2 {
    fun a(callback: l_2)
}

/** Fetches the font for [request] on executor f (guarded by d), or on a new thread. */
open class p_2(private val context: Context, private val request: FontRequest) : j_2 {
    @JvmField val d = Any()
    @JvmField var f: Executor? = null

    override fun a(callback: l_2) {
        val executor = synchronized(d) { f } ?: Executor { Thread(it, "EmojiCompatInitializer").start() }
        executor.execute {
            try {
                val result = FontsContract.fetchFonts(context, null, request)
                check(result.statusCode == FontsContract.FontFamilyResult.STATUS_OK) { "fetchFonts failed (${result.statusCode})" }
                val code = result.fonts.firstOrNull()?.resultCode
                check(code == FontsContract.Columns.RESULT_CODE_OK) { "fetchFonts result is not OK. ($code)" }
                callback.onLoaded(checkNotNull(FontsContract.buildTypeface(context, null, result.fonts)) { "Unable to open file." })
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}

/** Passes the outcome to the load callback, then shuts the loading executor down. */
class l_2(private val callback: EmojiLoadCallback, private val executor: ThreadPoolExecutor) {
    fun onLoaded(typeface: Typeface) = try { callback.onLoaded(typeface) } finally { executor.shutdown() }

    fun onFailed(error: Throwable) = try { callback.onFailed(error) } finally { executor.shutdown() }
}
