// Stand-in for CameraX core config types (z): option bundles and the preview and analysis configs.
package z

import android.view.Surface

/** Read-only bundle of options, keyed by option id. */
open class c0_2(values: Map<String, Any?>) {
    protected val values = HashMap(values)

    fun get(option: String): Any? = values[option]

    companion object {
        /** A read-only copy of the bundle's current options. */
        @JvmStatic
        fun k(source: c0_2): c0_2 = c0_2(source.values)
    }
}

/** Bundle that use case builders fill: t sets an option. */
class MutableOptionsBundle : c0_2(emptyMap()) {
    fun t(option: String, value: Any?) {
        values[option] = value
    }
}

/** Config of a use case that outputs images. */
interface Q_2 {
    val options: c0_2

    companion object {
        const val e0 = "camerax.core.imageOutput.targetRotation"
        const val f0 = "camerax.core.imageOutput.appTargetRotation"

        /** Rejects a target rotation that is not one of Surface.ROTATION_0..ROTATION_270. */
        @JvmStatic
        fun i(config: Q_2) {
            for (option in arrayOf(e0, f0)) {
                val rotation = config.options.get(option) ?: continue
                require(rotation is Int && rotation in Surface.ROTATION_0..Surface.ROTATION_270) {
                    "Invalid rotation $rotation for $option"
                }
            }
        }
    }
}

/** Preview config. */
class d0_2(override val options: c0_2) : Q_2

/** Image analysis config; b is the backpressure strategy option (0 keeps only the latest frame). */
class N_2(override val options: c0_2) : Q_2 {
    companion object {
        const val b = "camerax.core.imageAnalysis.backpressureStrategy"
    }
}
