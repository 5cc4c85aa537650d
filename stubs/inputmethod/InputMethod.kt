// Stand-in for InputContentInfoCompat's implementation interface (inputmethod).
package inputmethod

import android.content.ClipDescription
import android.net.Uri

interface InputContentInfoImpl {
    val description: ClipDescription

    fun getContentUri(): Uri

    fun getLinkUri(): Uri?

    /** The platform object, or null before API 25. */
    fun unwrap(): Any?

    fun requestPermission()
}
