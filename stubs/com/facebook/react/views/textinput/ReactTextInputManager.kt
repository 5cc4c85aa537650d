// Stand-in for React Native's text input view managers (com.facebook.react.views.textinput).
package com.facebook.react.views.textinput

import com.facebook.react.uimanager.ViewManager
import android.widget.EditText

class ReactTextInputManager : ViewManager<EditText, Any>("AndroidTextInput", { EditText(it) })
