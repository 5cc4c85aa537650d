// Stand-in for AndroidX Biometric (androidx.biometric): the fingerprint dialog's state and the icon animation helper.
package androidx.biometric

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.p_2

object E_2 {
    /** Starts the drawable's animation when it is animatable. */
    @JvmStatic
    fun a(drawable: Drawable) {
        (drawable as? Animatable)?.start()
    }
}

/** Dialog model: y is the fingerprint icon state last shown. */
class BiometricViewModel {
    @JvmField var y = 0
}

/**
 * Fingerprint dialog: T0 posts U0 (which clears the help text), V0 holds the state, W0 and X0 are
 * the error and normal text colours, Y0 the icon and Z0 the help text.
 */
open class G_2(
    private val host: Context?,
    @JvmField val Y0: ImageView?,
    @JvmField val Z0: TextView?,
) : p_2() {
    @JvmField val T0 = Handler(Looper.getMainLooper())
    @JvmField val U0 = Runnable { Z0?.text = "" }
    @JvmField val V0 = BiometricViewModel()
    @JvmField var W0 = 0
    @JvmField var X0 = 0

    fun j(): Context? = host
}
