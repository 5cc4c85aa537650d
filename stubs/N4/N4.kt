// Stand-in for the components of package N4 that ByteStringCodec builds.
package N4

import android.content.Context

interface a_2

class b_2

class i_2(@JvmField val context: Context)
