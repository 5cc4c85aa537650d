// Stand-in for the feature flag override sets and ML Kit's client flags (flags).
package flags

import barcode.ScannerModule

/** The library defaults: every flag off. */
open class DefaultFlagOverrides(val variant: Int) {
    open fun useNestedScrollViewAndroid() = false

    open fun usePreparedTextLayout() = false
}

/** Level 0 turns nested scroll views on; level 1 also prepared text layout. */
class FlagOverrides(val level: Int) : DefaultFlagOverrides(level) {
    override fun useNestedScrollViewAndroid() = true

    override fun usePreparedTextLayout() = level >= 1
}

object ClientFlags {
    /** A thick client runs the bundled model rather than the Play services one. */
    @JvmStatic
    fun isThickClient(): Boolean = ScannerModule.isBundled()
}
