// Stand-in for React Native's native feature-flag interop (com.facebook.react.internal.featureflags).
package com.facebook.react.internal.featureflags

import featureflags.FeatureFlags
import flags.DefaultFlagOverrides

object ReactNativeFeatureFlagsCxxInterop {
    /** Puts the given overrides in force for every later flag read. */
    @JvmStatic
    fun override(provider: DefaultFlagOverrides) {
        FeatureFlags.accessor.override(provider)
    }
}
