// Stand-in for AppCompat's text view helper (textsupport).
package textsupport

import android.widget.TextView

class TextViewHelper(@JvmField val view: TextView)
