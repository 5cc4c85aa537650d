// Stand-in for React Native's status bar module (com.facebook.react.modules.statusbar): only the set-style step.
package com.facebook.react.modules.statusbar

import android.app.Activity
import android.view.WindowInsetsController

object StatusBarModule {
    /** "dark-content" gives dark status bar icons; any other style light ones. */
    fun b(activity: Activity, style: String) {
        val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        activity.window.insetsController?.setSystemBarsAppearance(if (style == "dark-content") light else 0, light)
    }
}
