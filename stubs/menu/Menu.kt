// Stand-in for AppCompat's menu internals (menu): menus, items, the cascading popup's state and callbacks.
package menu

import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import menuview.MenuHoverListener

open class MenuModel {
    var isOpen = false

    fun close() {
        isOpen = false
    }

    /** Opens the item's submenu; false when it has none. */
    fun performItemAction(item: MenuItemModel): Boolean {
        val sub = item.subMenu ?: return false
        sub.isOpen = true
        return true
    }
}

class MenuItemModel(@JvmField val subMenu: MenuModel? = null) {
    var isEnabled = true
}

class MenuInfo(@JvmField val menu: MenuModel)

/** Cascading popup: its handler and the menus it shows, outermost first. */
class MenuPopup {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val shownMenus = ArrayList<MenuInfo>()
}

interface MenuCallback {
    fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean

    fun onModeChange(menu: MenuModel)
}

/** Hover action: closes the menu shown after the hovered one, then opens the item's submenu. */
class HoverRunnable(
    listener: MenuHoverListener,
    private val next: MenuInfo?,
    private val item: MenuItemModel,
    private val menu: MenuModel,
) : Runnable {
    override fun run() {
        next?.menu?.close()
        if (item.isEnabled) menu.performItemAction(item)
    }
}
