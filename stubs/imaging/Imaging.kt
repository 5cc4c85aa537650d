// Stand-in for image helpers (imaging).
package imaging

import android.graphics.Bitmap

fun interface BitmapConsumer {
    fun accept(bitmap: Bitmap)
}

class StateTracker(@JvmField var state: Int)
