// Stand-in for ContextCompat's drawable lookup (res).
package res

import android.content.Context
import android.graphics.drawable.Drawable

object ResourceCompat {
    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
