package app.factory

import android.graphics.SurfaceTexture
import android.view.Surface

import e0.a_2

/** Gets a surface request's result; kind 0 then releases the surface and its texture. */
class SurfaceResultListener(val surface: Surface, val kind: Int, val texture: SurfaceTexture) : a_2<Any?> {
    override fun accept(value: Any?) {
        surface.release()
        texture.release()
    }
}
