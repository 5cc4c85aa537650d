// Stand-in for the obfuscated name of Kotlin's Continuation (m5.c_2).
package m5

typealias c_2<T> = kotlin.coroutines.Continuation<T>
