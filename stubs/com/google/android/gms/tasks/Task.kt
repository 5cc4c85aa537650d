// Stand-in for Play services tasks (com.google.android.gms.tasks): the Task API this app calls.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import listeners.FailureListener
import tasklisteners.TaskCompletionListener
import tasks.SuccessListener

/** A result that completes once; listeners run on the main thread unless they name an executor. */
abstract class Task<T> {
    /** True once the task completed with a result (not failed, not canceled). */
    abstract fun e(): Boolean

    /** The failure, or null. */
    abstract fun c(): Exception?

    abstract fun addOnSuccessListener(listener: SuccessListener, executor: Executor = MAIN_THREAD): Task<T>

    abstract fun addOnFailureListener(listener: FailureListener, executor: Executor = MAIN_THREAD): Task<T>

    abstract fun addOnCompleteListener(listener: TaskCompletionListener, executor: Executor = MAIN_THREAD): Task<T>

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmField
        val MAIN_THREAD = Executor { mainHandler.post(it) }
    }
}
