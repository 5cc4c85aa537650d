// Stand-in for React Native's modal host view managers (com.facebook.react.views.modal).
package com.facebook.react.views.modal

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class ReactModalHostManager : ViewManager<FrameLayout, Any>("RCTModalHostView", { FrameLayout(it) })
