// Stand-in for ContentInfoCompat's API 31 helpers (compat): calls on the platform ContentInfo.Builder.
package compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import content.ContentBuilder
import content.ContentPayload
import holders.ValueHolder

object ContentInfoApi {
    @JvmStatic
    fun createBuilder(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip, source)

    @JvmStatic
    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) { builder.setLinkUri(uri) }

    @JvmStatic
    fun setFlags(builder: ContentInfo.Builder, flags: Int) { builder.setFlags(flags) }

    @JvmStatic
    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) { builder.setExtras(extras) }
}

/**
 * Unlike the AndroidX API 31 builder, this one has no setClip or setSource, so the clip and source
 * stay as given at construction.
 */
class ContentInfoBuilderApi31(clip: ClipData, source: Int) : ContentBuilder {
    private val builder = ContentInfoApi.createBuilder(clip, source)

    override fun setUri(uri: Uri?) = ContentInfoApi.setLinkUri(builder, uri)

    override fun setFlags(flags: Int) = ContentInfoApi.setFlags(builder, flags)

    override fun setExtras(extras: Bundle?) = ContentInfoApi.setExtras(builder, extras)

    override fun build() = ContentPayload(ValueHolder(builder.build()))
}
