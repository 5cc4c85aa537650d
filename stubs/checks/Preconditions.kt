// Stand-in for Sentry's Objects/precondition helpers (checks).
package checks

object Preconditions {
    @JvmStatic
    fun <T> requireNonNull(value: T?, message: String): T = value ?: throw IllegalArgumentException(message)
}
