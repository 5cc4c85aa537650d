// Stand-in for a font-loading callback (S1): told when a requested typeface is ready.
package S1

import android.graphics.Typeface

abstract class p_2 {
    abstract fun c(typeface: Typeface)
}
