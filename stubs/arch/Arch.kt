// Stand-in for androidx.arch.core.util.Function (arch.Mapper).
package arch

interface Mapper {
    fun apply_3(arg: Any?): Any?
}
