// Stand-in for AppCompat widgets (androidx.appcompat.widget): the action menu view and toolbar fields the app reads.
package androidx.appcompat.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.MenuHostHelper
import menu.MenuCallback
import menuview.ItemClickListener

/** u gets menu mode changes; z is the item click listener. */
class ActionMenuView(context: Context) : LinearLayout(context) {
    @JvmField var u: MenuCallback? = null
    @JvmField var z: ItemClickListener? = null
}

/** G keeps the toolbar's menu providers. */
class Toolbar(context: Context) : FrameLayout(context) {
    @JvmField val G = MenuHostHelper()
}
