// Stand-in for AppCompat text widgets (widget).
package widget

import android.content.Context
import android.widget.EditText
import android.widget.TextView

open class AppTextView(context: Context) : TextView(context)

/** Edit text that takes content committed by an input method. */
open class ReceivingEditText(context: Context) : EditText(context)
