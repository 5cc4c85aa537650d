// Stand-in for a Sentry scope callback (scopes).
package scopes

import io.sentry.b0_2
import io.sentry.w1_2

/** Scope callback; kind 3 clears the scope's transaction. */
class ScopeAction(@JvmField val kind: Int) : w1_2 {
    override fun g(scope: b0_2) {
        if (kind == 3) scope.t()
    }
}
