// Stand-in for the callback interface of package C0 that ByteStringCodec implements.
package C0

interface e_2 {
    fun d()

    fun i(index: Int, value: Any?)
}
