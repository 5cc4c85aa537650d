// Stand-in for React Native's new-architecture entry point (entry): the release mode and the native entry load.
package entry

import com.facebook.soloader.SoLoader

object ArchitectureConfig {
    /** Chooses the flag overrides: library defaults, then more flags on at each level. */
    enum class Mode { DEFAULT, CANARY, EXPERIMENTAL }

    @JvmField var mode = Mode.DEFAULT
    /** Set once the flag overrides are in force. */
    @JvmField var loaded = false
}

object EntryPointLoader {
    /** Loads the native entry libraries; needs the flags in force and SoLoader initialized. */
    @JvmStatic
    fun load() {
        check(ArchitectureConfig.loaded) { "Feature flag overrides must be set before the entry point loads" }
        SoLoader.loadLibrary("react_newarchdefaults")
        SoLoader.loadLibrary("appmodules")
    }
}
