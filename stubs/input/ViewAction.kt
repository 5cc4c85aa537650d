// Stand-in for a posted view action (input).
package input

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Kind 1 (the only one used): shows the soft keyboard for the view. */
class ViewAction(kind: Int, private val view: View) : Runnable {
    init {
        require(kind == 1) { "Unsupported view action $kind" }
    }

    override fun run() {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, 0)
    }
}
