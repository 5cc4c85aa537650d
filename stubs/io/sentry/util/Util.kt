// Stand-in for Sentry's utilities (io.sentry.util): only the members this app calls.
package io.sentry.util

import java.util.concurrent.locks.ReentrantLock

/** Lazy value evaluator. */
interface d {
    fun f(): Any?
}

/** Lock whose a() locks and returns the token that unlocks. */
class a_2 : ReentrantLock() {
    fun a(): AutoCloseable {
        lock()
        return AutoCloseable { unlock() }
    }
}
