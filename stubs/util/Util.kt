// Stand-in for small helpers from Sentry's screenshot utilities and emoji2's config loading (util).
package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.FontRequest
import androidx.emoji2.text.p_2
import io.sentry.ILogger
import io.sentry.IThreadChecker
import io.sentry.android.core.BuildInfoProvider
import io.sentry.k2_2
import java.io.ByteArrayOutputStream
import java.util.Collections

object ScreenCapture {
    /** Draws the activity's window into a bitmap on the main thread; null without a laid-out window. */
    fun capture(activity: Activity?, checker: IThreadChecker, logger: ILogger, info: BuildInfoProvider): Bitmap? {
        val view = activity?.takeIf { !it.isFinishing }?.window?.peekDecorView()
        if (view == null || view.width <= 0 || view.height <= 0 || !checker.c()) {
            logger.l(k2_2.DEBUG, "No laid-out view on the main thread to take a screenshot of")
            return null
        }
        return try {
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        } catch (e: Throwable) {
            logger.k(k2_2.ERROR, "Taking screenshot failed", e)
            null
        }
    }

    /** The bitmap as PNG bytes, then recycled; null without a bitmap. */
    fun compress(bitmap: Bitmap?, logger: ILogger): ByteArray? {
        if (bitmap == null || bitmap.isRecycled) return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
        bitmap.recycle()
        logger.l(k2_2.DEBUG, "Screenshot compressed to ${out.size()} bytes")
        return out.toByteArray()
    }
}

object MapFactory {
    fun <K, V> copyOf(map: Map<K, V>): Map<K, V> = Collections.unmodifiableMap(LinkedHashMap(map))
}

interface EmojiLoadCallback {
    fun onLoaded(repo: Any?)
    fun onFailed(throwable: Throwable?)
}

class EmojiConfig(@JvmField val config: Any)

object EmojiConfigLoader {
    /** Font loader for the system's emoji font provider; null when the device has none. */
    fun load(context: Context): EmojiConfig? {
        val info = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstOrNull { ((it.providerInfo?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) != 0 }?.providerInfo ?: return null
        return EmojiConfig(p_2(context, FontRequest(info.authority, info.packageName, "emojicompat-emoji-font")))
    }
}
