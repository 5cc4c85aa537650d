// Stand-in for a library listener (e2) that receives h3.f_2 values.
package e2

fun interface z_2 {
    fun k(value: h3.f_2)
}
