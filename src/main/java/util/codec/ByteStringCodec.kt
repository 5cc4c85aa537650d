/*
 * Pairs instance methods whose behaviour depends on variant with static helpers that turn Base64
 * text, hex text, strings and byte arrays into n_2 values. The instance methods either pass calls
 * on to p4.e_2 or build an object from a container, and two of them do nothing. The companion
 * helpers use only local state and depend on no instance.
 */
package util.codec

import C0.e_2
import C4.v
import N4.i_2
import android.content.Context
import f6.n_2
import io.sentry.android.core.K_2
import io.sentry.util.d
import p4.b_2

class ByteStringCodec(@JvmField val variant: Int) : e_2, C4.e_2, d, b_2 {

    override fun a(context: Context, moduleName: String, flag: Boolean): Int =
        p4.e_2.d(context, moduleName, flag)

    override fun b(context: Context, moduleName: String): Int =
        p4.e_2.a(context, moduleName)

    override fun d() {}

    /**
     * Variant 3 still looks up N4.a_2 in the container but discards the result and returns a new
     * N4.b_2. Every other variant fetches the Context, and the cast fails if the lookup does not
     * return one.
     */
    override fun e(container: v): Any =
        when (variant) {
            3 -> {
                container.a(N4.a_2::class.java)
                N4.b_2()
            }

            else -> i_2(container.a(Context::class.java) as Context)
        }

    override fun f(): Any? = K_2.k()

    override fun i(index: Int, value: Any?) {}

    companion object {
        @JvmStatic
        fun fillZero(arr: DoubleArray) {
            // Overwrites every element in place; an empty array is left unchanged.
            for (i in arr.indices) arr[i] = .0
        }

        @JvmStatic
        fun decodeBase64(input: String): n_2? {
            // Ignore trailing padding and whitespace.
            var limit = input.length
            // Strips any mix of '=', CR, LF, space and tab from the end, so "QQ==\n" is read as
            // "QQ".
            while (limit > 0) {
                val c = input[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }

            // The size is taken from all characters up to limit, including inner whitespace, so
            // the array can be larger than needed; the copy at the end trims it. Example: a limit
            // of 3 gives 18 bits, which is 2 bytes.
            val out = ByteArray(((limit * 6L) / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0
            var valid = true
            var inPos = 0

            // Both the '+'/'/' and the '-'/'_' alphabets are accepted, even mixed. An '=' or any
            // other unlisted character before limit marks the input invalid.
            loop@ while (inPos < limit) {
                val c = input[inPos].code

                val bits = when {
                    c in 65..90 -> c - 65 // A-Z
                    c in 97..122 -> c - 71 // a-z
                    c in 48..57 -> c + 4 // 0-9
                    c == 45 || c == 43 -> 62 // '-' or '+'
                    c == 95 || c == 47 -> 63 // '_' or '/'
                    c == 13 || c == 10 || c == 9 || c == 32 -> {
                        inPos++
                        continue@loop // Skip newline characters and spaces
                    }

                    else -> {
                        valid = false
                        break@loop
                    }
                }

                // word is never reset. Older bits move above bit 23 and every toByte drops them,
                // so only the last 24 bits matter.
                word = (word shl 6) or bits
                inCount++

                if (inCount % 4 == 0) {
                    // Every fourth character completes 24 bits, which are written as three bytes
                    // from high to low.
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
                inPos++

            }

            // Flush the bits left over from an incomplete group of four characters.
            when (inCount % 4) {
                1 -> valid = false // a single leftover character cannot form a byte
                2 -> { // 2 leftover chars carry 12 bits: one byte
                    // Shifting left by 12 places the 12 bits at the top of 24 bits, and shifting
                    // right by 16 keeps their first 8; the last 4 bits are dropped.
                    out[outCount++] = (word shl 12 shr 16).toByte()
                }

                3 -> { // 3 leftover chars carry 18 bits: two bytes
                    // Shifting by 6 pads the 18 bits to 24, so the same two high-byte extractions
                    // as a full group apply; the low 2 bits are dropped.
                    word = word shl 6

                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                }
            }

            // Empty or all-padding input is valid and yields an empty value.
            return when {
                // invalid input
                !valid -> null
                // properly decoded everything
                outCount == out.size -> n_2(out)
                // return the trailing bytes
                else -> n_2(out.copyOf(outCount))
            }
        }

        @JvmStatic
        fun decodeHex(s: String): n_2 {
            // An odd length throws IllegalArgumentException; an empty string gives an empty value.
            require(s.length % 2 == 0) { "Unexpected hex string: $s" }

            // Each output byte combines two characters: the value g6.b_2.a returns for the first
            // is shifted into the high four bits, and the value for the second is added.
            val buf = ByteArray(s.length / 2) {
                val pos = it * 2
                ((g6.b_2.a(s[pos]) shl 4) + g6.b_2.a(s[pos + 1])).toByte()
            }

            return n_2(buf)
        }

        @JvmStatic
        fun encodeUtf8(str: String): n_2 {
            // Encodes the string as UTF-8 and also stores the source string in the result's c
            // field.
            val byteString = n_2(str.toByteArray(Charsets.UTF_8))
            byteString.c = str
            return byteString
        }

        @JvmStatic
        fun fromBytes(array: ByteArray): n_2 {
            val byteCount = array.size
            f6.b_2.f(array.size.toLong(), 0L, byteCount.toLong())
            // copyOfRange makes a full copy, so later changes to the caller's array do not reach
            // the result.
            return n_2(array.copyOfRange(0, byteCount))
        }
    }
}
