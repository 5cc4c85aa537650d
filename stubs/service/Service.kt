// Stand-in for a Play services service client (service) and its proxy to the remote binder.
package service

import android.os.IBinder

class ServiceProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String)

class ServiceClient(private val service: ServiceProxy) {
    /** The connected service. */
    fun q(): ServiceProxy = service
}
