// Stand-in for Play services' OnFailureListener (listeners).
package listeners

fun interface FailureListener {
    fun onFailure(e: Exception)
}
