// Stand-in for the dialog module's fragment helper (dialoghelpers): shows alerts over an activity.
package dialoghelpers

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import com.facebook.react.bridge.Callback

class DialogHelper(@JvmField val activity: Activity) {
    /** Shows an alert built from the bundle; the callback gets ("buttonClicked", which) or ("dismissed"). */
    fun showNewAlert(arguments: Bundle?, callback: Callback?) {
        val args = arguments ?: Bundle()
        var answered = false
        val click = DialogInterface.OnClickListener { _, which ->
            answered = true
            callback?.invoke("buttonClicked", which)
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setCancelable(args.getBoolean("cancelable", true))
            .setOnDismissListener { if (!answered) callback?.invoke("dismissed") }
        args.getString("button_positive")?.let { builder.setPositiveButton(it, click) }
        args.getString("button_negative")?.let { builder.setNegativeButton(it, click) }
        args.getString("button_neutral")?.let { builder.setNeutralButton(it, click) }
        builder.show()
    }
}
