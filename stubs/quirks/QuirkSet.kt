// Stand-in for CameraX's Quirks (quirks): a set of quirk objects looked up by class.
package quirks

class QuirkSet(private val quirks: List<Any>) {
    fun <T> get(type: Class<T>): T? = quirks.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
}
