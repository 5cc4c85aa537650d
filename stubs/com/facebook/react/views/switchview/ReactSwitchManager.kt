// Stand-in for React Native's switch view managers (com.facebook.react.views.switchview).
package com.facebook.react.views.switchview

import com.facebook.react.uimanager.ViewManager
import android.widget.Switch

class ReactSwitchManager : ViewManager<Switch, Any>("AndroidSwitch", { Switch(it) })
