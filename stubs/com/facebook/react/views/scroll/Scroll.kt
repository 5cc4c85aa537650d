// Stand-in for React Native's scroll view managers (com.facebook.react.views.scroll).
package com.facebook.react.views.scroll

import com.facebook.react.uimanager.ViewManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ScrollView

class ReactScrollViewManager : ViewManager<ScrollView, Any>("RCTScrollView", { ScrollView(it) })

/** The scroll view manager used when nested scrolling is on. */
class ReactNestedScrollViewManager : ViewManager<ScrollView, Any>("RCTScrollView", { ScrollView(it).apply { isNestedScrollingEnabled = true } })

class ReactHorizontalScrollViewManager : ViewManager<HorizontalScrollView, Any>("AndroidHorizontalScrollView", { HorizontalScrollView(it) })

class ReactHorizontalScrollContainerViewManager : ViewManager<FrameLayout, Any>("AndroidHorizontalScrollContentView", { FrameLayout(it) })
