// Stand-in for React Native's feature flags (featureflags): flag reads go to the overrides in force.
package featureflags

import flags.DefaultFlagOverrides

/** Reads each flag from the overrides in force at the time of the call. */
class FeatureFlagsAccessor {
    @Volatile private var overrides = DefaultFlagOverrides(0)

    fun override(provider: DefaultFlagOverrides) {
        overrides = provider
    }

    fun useNestedScrollViewAndroid() = overrides.useNestedScrollViewAndroid()

    fun usePreparedTextLayout() = overrides.usePreparedTextLayout()
}

object FeatureFlags {
    @JvmField val accessor = FeatureFlagsAccessor()

    @JvmStatic
    fun usePreparedTextLayout() = accessor.usePreparedTextLayout()
}
