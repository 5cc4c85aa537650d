// Stand-in for React Native's safe area view managers (com.facebook.react.views.safeareaview).
package com.facebook.react.views.safeareaview

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout

class ReactSafeAreaViewManager : ViewManager<FrameLayout, Any>("RCTSafeAreaView", { FrameLayout(it) })
