// Stand-in for Sentry's LoadClass check (loader): whether a class is on the class path.
package loader

object ClassProbe {
    fun isAvailable(className: String, logger: Any?): Boolean =
        try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: LinkageError) {
            false
        }
}
