// Stand-in for a rejection handler (u1): called when an executor refuses work.
package u1

fun interface a_2 {
    fun t()
}
