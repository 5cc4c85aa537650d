// Stand-in for small startup glue (startup): a start-up flag and the scanner's Cancel button listener.
package startup

import android.app.Activity
import android.view.View

object StartupFlags {
    @JvmField var enabled = false
}

/** Kind 1 (the only one used): cancels the activity without error extras and finishes it. */
class SwitchClickListener(private val activity: Activity, kind: Int) : View.OnClickListener {
    init {
        require(kind == 1) { "Unsupported click kind $kind" }
    }

    override fun onClick(v: View) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
