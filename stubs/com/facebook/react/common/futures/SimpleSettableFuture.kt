// Stand-in for React Native's SimpleSettableFuture (com.facebook.react.common.futures): a future set once by hand.
package com.facebook.react.common.futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SimpleSettableFuture<T> : Future<T> {
    private val done = CountDownLatch(1)
    private var result: T? = null
    private var exception: Exception? = null

    fun set(value: T?) = complete(value, null)

    fun setException(e: Exception) = complete(null, e)

    @Synchronized
    private fun complete(value: T?, e: Exception?) {
        check(!isDone) { "Result has already been set!" }
        result = value
        exception = e
        done.countDown()
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = throw UnsupportedOperationException()
    override fun isCancelled() = false
    override fun isDone() = done.count == 0L

    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
        done.await()
        exception?.let { throw ExecutionException(it) }
        return result as T
    }

    override fun get(timeout: Long, unit: TimeUnit): T = if (done.await(timeout, unit)) get() else throw TimeoutException()
}
