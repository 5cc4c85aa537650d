// Stand-in for AppCompat's menu view listeners (menuview).
package menuview

import android.view.MenuItem
import menu.MenuItemModel
import menu.MenuModel

interface MenuHoverListener {
    fun onHoverEnter(menu: MenuModel, item: MenuItemModel)

    fun onHoverExit(menu: MenuModel, item: MenuItem)
}

/** Click listener of an action menu view; selections reach it through MenuCallback. */
interface ItemClickListener
