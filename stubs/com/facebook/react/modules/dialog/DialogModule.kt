// Stand-in for React Native's dialog module (com.facebook.react.modules.dialog): only the show-alert step.
package com.facebook.react.modules.dialog

import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.Callback
import dialoghelpers.DialogHelper

class DialogModule {
    companion object {
        /** Shows the alert through the helper; without one (no activity) it is dropped with a warning. */
        fun a(arg: DialogModule?, helper: DialogHelper?, arguments: Bundle?, actionCallback: Callback?) {
            if (helper == null) {
                Log.w("DialogModule", "Tried to show an alert while not attached to an Activity")
                return
            }
            helper.showNewAlert(arguments, actionCallback)
        }
    }
}
