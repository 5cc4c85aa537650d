// Stand-in for Sentry's feature flag buffer (io.sentry.featureflags).
package io.sentry.featureflags

import io.sentry.protocol.h_2

interface b_2 {
    fun clone_2(): b_2
    fun d(): h_2?
}
