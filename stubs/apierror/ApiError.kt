// Stand-in for Play services' ApiException (apierror): a failure carrying a status code.
package apierror

class ApiError(val status: Status) : Exception("${status.code}: ${status.message}") {
    class Status(val code: Int, val message: String?)
}
