// Stand-in for Sentry's session replay helpers (io.sentry.android.replay.util).
package io.sentry.android.replay.util

import android.util.Log

/** Text layout view used for masking. */
interface k_2 {
    fun c(line: Int): Int
    fun i(line: Int): Int
    fun m(): Int
    fun n(line: Int): Float
    fun o(): Int?
    fun r(line: Int): Float
}

/** Runs a task and logs what it throws under the task's name. */
class g(private val task: Runnable, private val name: String) : Runnable {
    override fun run() {
        try {
            task.run()
        } catch (t: Throwable) {
            Log.e("Sentry", "Failed to execute task $name", t)
        }
    }
}
