// Stand-in for CameraX's use case builders (L): kind 3 builds a Preview, kind 2 an ImageAnalysis.
package L

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import z.MutableOptionsBundle

/** b: the options the builder fills, starting with the class of the use case it builds. */
class e_2(kind: Int) {
    @JvmField val b = MutableOptionsBundle()

    init {
        val target = when (kind) {
            3 -> Preview::class.java
            2 -> ImageAnalysis::class.java
            else -> throw IllegalArgumentException("Unknown use case kind $kind")
        }
        b.t("camerax.core.target.class", target)
        b.t("camerax.core.target.name", target.simpleName + "-" + java.util.UUID.randomUUID())
    }
}
