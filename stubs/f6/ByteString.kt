// Stand-in for Okio's byte string (f6): holds the bytes and the cached UTF-8 text.
package f6

class n_2(@JvmField val a: ByteArray) {
    /** The UTF-8 text of the bytes, when known. */
    @JvmField
    var c: String? = null

    override fun equals(other: Any?): Boolean = other is n_2 && a.contentEquals(other.a)

    override fun hashCode(): Int = a.contentHashCode()
}

object b_2 {
    /** Checks that [offset, offset + byteCount) lies within an array of [size] bytes. */
    fun f(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
