// Stand-in for the font request worker's shared state and result (fonts).
package fonts

import android.graphics.Typeface
import functional.ValueConsumer

object FontFetcher {
    @JvmField val LOCK = Any()

    /** Consumers waiting for a font, by request key. */
    @JvmField val PENDING_REPLIES = HashMap<String, ArrayList<ValueConsumer>>()
}

/** A font request's outcome: code 0 with a typeface, or a negative failure code. */
class FontResult(@JvmField val code: Int, @JvmField val typeface: Typeface? = null)
