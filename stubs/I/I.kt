// Stand-in for CameraX's dual surface processor (I): a primary (i) and a secondary (j) input.
package I

import android.graphics.SurfaceTexture
import android.view.Surface

/** e counts the input surfaces still in use. */
class e_2 : J.GlProcessor() {
    @JvmField var e = 0
    @JvmField var i: SurfaceTexture? = null
    @JvmField var j: SurfaceTexture? = null
}

/** Once the camera is done with an input surface: releases it and its texture. */
class d(private val processor: e_2, private val texture: SurfaceTexture, private val surface: Surface) : e0.a_2<Any?> {
    override fun accept(value: Any?) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        if (processor.i === texture) processor.i = null
        if (processor.j === texture) processor.j = null
        processor.e--
    }
}
