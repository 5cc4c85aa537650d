// Stand-in for Play services' OnSuccessListener (tasks).
package tasks

fun interface SuccessListener {
    fun onSuccess(it: Any)
}
