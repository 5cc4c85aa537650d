// Stand-in for InputContentInfoCompat on API 25+ (inputcontent): wraps the platform InputContentInfo.
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo
import inputmethod.InputContentInfoImpl

/**
 * Wraps the platform InputContentInfo and passes every call through to it.
 */
class ContentInfoApi25(contentUri: Uri, description: ClipDescription, linkUri: Uri?) : InputContentInfoImpl {
    private val info = InputContentInfo(contentUri, description, linkUri)

    override val description: ClipDescription get() = info.description

    override fun getContentUri(): Uri = info.contentUri

    override fun getLinkUri(): Uri? = info.linkUri

    override fun unwrap(): Any = info

    override fun requestPermission() = info.requestPermission()
}
