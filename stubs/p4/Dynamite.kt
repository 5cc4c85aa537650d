// Stand-in for Play services' dynamite module versions (p4); no Play services here, so no remote modules.
package p4

import android.content.Context

interface b_2 {
    fun a(context: Context, moduleName: String, flag: Boolean): Int

    fun b(context: Context, moduleName: String): Int
}

object e_2 {
    /** Remote version: 0, since no module host is installed. */
    fun d(context: Context, moduleName: String, flag: Boolean): Int = 0

    /** Local version: MODULE_VERSION of the module's descriptor class when bundled, else 0. */
    fun a(context: Context, moduleName: String): Int =
        try {
            Class.forName("com.google.android.gms.dynamite.descriptors.$moduleName.ModuleDescriptor", false, context.classLoader)
                .getDeclaredField("MODULE_VERSION").getInt(null)
        } catch (e: ReflectiveOperationException) {
            0
        }
}
