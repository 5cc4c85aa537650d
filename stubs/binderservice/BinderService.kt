// Stand-in for a Play services binder API (binderservice): client, proxy to the remote binder, request, result callback.
package binderservice

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import taskutil.TaskSource

class BinderApi

class BinderRequest(@JvmField val extras: Bundle? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(extras)
    }
}

/** Talks to the remote service through [remote], naming itself by [descriptor]. */
class BinderProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String) {
    /** Sends [parcel] one-way under [code], then recycles it. */
    fun transactOneWay(parcel: Parcel, code: Int) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
    }
}

class BinderClient(private val service: BinderProxy) {
    /** The connected service. */
    fun q(): BinderProxy = service
}

/** The binder the remote calls back (first call code) with one value: an Exception fails [completer], anything else completes it. */
class ResultBinder(@JvmField val completer: TaskSource<Any?>, @JvmField val kind: Int) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        val value = data.readValue(javaClass.classLoader)
        if (value is Exception) completer.setException(value) else completer.setResult(value)
        return true
    }
}
