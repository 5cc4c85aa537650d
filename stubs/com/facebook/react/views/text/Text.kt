// Stand-in for React Native's text view managers (com.facebook.react.views.text).
package com.facebook.react.views.text

import com.facebook.react.uimanager.ViewManager
import android.widget.TextView

class ReactTextViewManager : ViewManager<TextView, Any>("RCTText", { TextView(it) })

/** The text manager used when prepared text layout is on. */
class PreparedLayoutTextViewManager : ViewManager<TextView, Any>("RCTText", { TextView(it) })

class SelectableTextViewManager : ViewManager<TextView, Any>("RCTSelectableText", { TextView(it).apply { setTextIsSelectable(true) } })
