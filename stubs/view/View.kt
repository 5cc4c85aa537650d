// Stand-in for ViewCompat's content receiving (view): builders and performReceiveContent.
package view

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import content.ContentBuilder
import content.ContentPayload
import holders.ValueHolder

typealias ContentInfoBuilder = ContentBuilder

/** Builder for API levels below 31: keeps the values; its payload holds the builder itself. */
class LegacyContentInfoBuilder(@JvmField var flags: Int) : ContentBuilder {
    @JvmField var clip: ClipData? = null
    @JvmField var source = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setFlags(flags: Int) {
        this.flags = flags
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build() = ContentPayload(ValueHolder(this))
}

object ContentReceiving {
    /** Offers the content to the view; returns what it left unused, null when it took all. */
    @JvmStatic
    fun receiveContent(view: View, payload: ContentPayload): ContentPayload? {
        val info = payload.holder.get() as? ContentInfo ?: return payload
        return view.performReceiveContent(info)?.let { ContentPayload(ValueHolder(it)) }
    }
}
