// Stand-in for Play services' parcel helper (ipc).
package ipc

import android.os.Parcel
import android.os.Parcelable

object ParcelHelper {
    @JvmField
    val marker: ClassLoader? = ParcelHelper::class.java.classLoader

    /** Writes 0 for null, else 1 and then the value itself. */
    fun writeTyped(parcel: Parcel, value: Any?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            (value as Parcelable).writeToParcel(parcel, 0)
        }
    }
}
