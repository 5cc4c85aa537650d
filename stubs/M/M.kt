// Stand-in for the state of PreviewView's TextureView implementation (M).
package M

import java.util.concurrent.Future

/** h: the surface request being served; g: its surface release future; l: told once the surface is unused. */
open class u_2 {
    @JvmField var h: x.l0_2? = null
    @JvmField var g: Future<*>? = null
    @JvmField var l: SurfaceNotInUse? = null

    fun interface SurfaceNotInUse {
        fun b()
    }
}
