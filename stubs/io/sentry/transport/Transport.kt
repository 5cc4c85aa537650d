// Stand-in for Sentry's transport (io.sentry.transport): nothing is sent anywhere.
package io.sentry.transport

import io.sentry.h0_2

class q_2 : h0_2 {
    override fun a(timeoutMillis: Long) {}
}
