// Stand-in for a holder of one value (holders).
package holders

class ValueHolder(val kind: Int, private val value: Any?) {
    constructor(value: Any?) : this(0, value)

    fun get(): Any? = value

    fun unwrap(): Any? = value
}
