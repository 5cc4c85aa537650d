// Stand-in for Firebase-style components (C4): a container of instances by type, and a factory.
package C4

open class v {
    @JvmField
    val instances = HashMap<Class<*>, Any?>()

    fun a(type: Class<*>): Any? = instances[type]
}

interface e_2 {
    fun e(container: v): Any
}
