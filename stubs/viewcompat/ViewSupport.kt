// Stand-in for ViewCompat's insets listener hook (viewcompat): wires a compat listener to the platform view.
package viewcompat

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

object ViewSupport {
    @JvmStatic
    fun setInsetsListener(view: View, listener: OnApplyWindowInsetsListener?) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null)
        } else {
            view.setOnApplyWindowInsetsListener { v, insets ->
                listener.onApplyWindowInsets(v, WindowInsetsCompat(insets)).toWindowInsets()
            }
        }
    }
}
