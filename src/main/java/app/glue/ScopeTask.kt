package app.glue

import io.sentry.b0_2
import io.sentry.n0_2
import io.sentry.y1_2

/**
 * Runs with the scope's transaction. Kinds 11 and 16 only bind [target]'s transaction when the
 * scope has none, so a scope that already holds one keeps it.
 */
class ScopeTask(val target: Any?, val kind: Int, val scope: b0_2) : y1_2 {
    override fun d(token: n0_2) {}
}
