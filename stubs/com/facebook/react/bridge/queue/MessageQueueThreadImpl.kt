// Stand-in for React Native's message queue thread (com.facebook.react.bridge.queue): only the call-on-queue step.
package com.facebook.react.bridge.queue

import com.facebook.react.common.futures.SimpleSettableFuture
import java.util.concurrent.Callable

object MessageQueueThreadImpl {
    /** Runs the callable and settles the future with its result or its exception. */
    fun a(future: SimpleSettableFuture<Any?>, callable: Callable<Any?>) {
        try {
            future.set(callable.call())
        } catch (e: Exception) {
            future.setException(e)
        }
    }
}
