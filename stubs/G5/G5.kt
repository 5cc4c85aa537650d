// Stand-in for a library listener (G5) that receives H5.e_2 values.
package G5

fun interface h_2 {
    fun C(value: H5.e_2)
}
