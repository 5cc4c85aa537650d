// Stand-in for ML Kit's component registry (components): one lazily made instance per component class.
package components

class ComponentRegistry private constructor() {
    private val instances = HashMap<Class<*>, Any>()

    fun <T : Any> get(type: Class<T>): T =
        synchronized(instances) {
            type.cast(instances.getOrPut(type) { type.getDeclaredConstructor().newInstance() })
        }

    companion object {
        private val registry = ComponentRegistry()

        @JvmStatic
        fun getInstance(): ComponentRegistry = registry
    }
}
