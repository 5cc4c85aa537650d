// Stand-in for Firebase encoders' EncodingException (encoding).
package encoding

class EncodeException(message: String) : RuntimeException(message)
