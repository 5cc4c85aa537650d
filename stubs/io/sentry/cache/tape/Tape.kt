// Stand-in for Sentry's file-backed queue (io.sentry.cache.tape).
package io.sentry.cache.tape

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile

interface e_2<T> {
    fun f(value: T, stream: OutputStream)
    fun g(bytes: ByteArray): T?
}

/** Queue file: header, count, then length-prefixed records. A new file gets an empty queue; a file of another format throws IOException. */
class i_2(@JvmField val file: File, private val raf: A0, @JvmField val maxElements: Int) : Closeable {
    @JvmField val records = ArrayList<ByteArray>()

    init {
        if (raf.length() == 0L) {
            raf.writeInt(MAGIC)
            raf.writeInt(0)
        } else {
            if (raf.readInt() != MAGIC) throw IOException("Not a queue file: $file")
            repeat(raf.readInt()) {
                val size = raf.readInt()
                if (size < 0 || size > raf.length()) throw IOException("Corrupt queue file: $file")
                records.add(ByteArray(size).also { raf.readFully(it) })
            }
        }
    }

    override fun close() = raf.close()

    class A0(file: File) : RandomAccessFile(file, "rwd")

    private companion object {
        const val MAGIC = 0x51554555
    }
}

/** Queue that keeps nothing. */
class b_2

/** Queue of objects kept in a queue file through the converter. */
class d<T>(@JvmField val a: i_2, @JvmField val b: e_2<T>)
