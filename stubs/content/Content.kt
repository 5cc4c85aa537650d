// Stand-in for ContentInfoCompat's builder and value (content).
package content

import android.net.Uri
import android.os.Bundle
import holders.ValueHolder

/** Builds a content payload: setUri sets the link URI. */
interface ContentBuilder {
    fun setUri(uri: Uri?)

    fun setFlags(flags: Int)

    fun setExtras(extras: Bundle?)

    fun build(): ContentPayload

    fun setLinkUri(uri: Uri?) = setUri(uri)
}

/** Content passed to a receiving view; holder holds a platform ContentInfo (or, before API 31, the legacy builder). */
class ContentPayload(@JvmField val holder: ValueHolder)
