// Stand-in for an error callback (f_2) and a closed-state flag (i_2) used around executors.
package z4

import java.util.concurrent.atomic.AtomicBoolean

fun interface f_2 {
    fun a(error: Throwable)
}

/** f tells whether close has been called. */
open class i_2 {
    private val closed = AtomicBoolean()

    fun close() = closed.set(true)

    fun f(): Boolean = closed.get()
}
