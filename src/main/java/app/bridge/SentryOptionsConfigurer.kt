/*
 * Applies the Sentry Android option setup chosen by variant when a is called. Variant 0 sets the
 * release identifiers, turns off default personal data, breadcrumbs and trace sampling, and
 * installs a beforeSend callback. Variant 1 changes nothing.
 */
package app.bridge

import app.factory.ProviderFactory
import app.glue.CallbackDispatcher

import io.sentry.K1_2
import io.sentry.android.core.SentryAndroidOptions

class SentryOptionsConfigurer(val variant: Int) : K1_2<SentryAndroidOptions> {

    override fun a(options: SentryAndroidOptions) {
        when (variant) {
            0 -> {
                options.release = "net.dordevio.totp@0.2.0+7"
                options.dist = "7"
                options.isSendDefaultPii = false
                // Zero breadcrumbs are kept and no transactions are sampled for tracing.
                options.maxBreadcrumbs = 0
                options.tracesSampleRate = 0.0
                options.beforeSend = ProviderFactory(5)
            }

            1 -> {}

            2 -> options.logger = io.sentry.react.h_2.q

            3 -> io.sentry.react.b_2.e(options, null)

            else -> {
                // Wraps the callback configured so far.
                val beforeSend = options.beforeSend
                // If this runs after variant 0, it wraps the callback that variant installed; if
                // it runs before, variant 0 later replaces the wrapper.
                options.beforeSend = CallbackDispatcher(22, beforeSend)
            }
        }
    }
}
