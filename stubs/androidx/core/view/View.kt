// Stand-in for AndroidX Core view helpers (androidx.core.view): window insets wrapper and listener, menu host.
package androidx.core.view

import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import java.util.concurrent.CopyOnWriteArrayList

fun interface OnApplyWindowInsetsListener {
    fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat
}

/** Wraps the platform insets; type masks use the same bits as WindowInsets.Type (135 = bars and cutout). */
class WindowInsetsCompat(private val insets: WindowInsets) {
    fun getInsets(typeMask: Int): Insets = insets.getInsets(typeMask)

    fun toWindowInsets(): WindowInsets = insets
}

/** Keeps the menu providers (c) of a menu host such as a toolbar. */
class MenuHostHelper {
    @JvmField val c = CopyOnWriteArrayList<Any>()
}
