// Stand-in for ML Kit's barcode scanner (com.google.mlkit.vision.barcode.internal): runs the detector off the main thread.
package com.google.mlkit.vision.barcode.internal

import barcode.Detector
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executor
import options.ScannerOptions
import task.TaskImpl

/** The version argument names the library for its logs; it is not used here. */
class zzh(
    private val options: ScannerOptions,
    private val detector: Detector,
    private val executor: Executor,
    version: Any?,
) : AutoCloseable {
    @Volatile private var closed = false

    /** Decodes the image on the detector executor; the task's result is the list of barcodes. */
    fun process(image: InputImage): Task<Any?> {
        val task = TaskImpl()
        if (closed) {
            task.trySetException(IllegalStateException("This detector is already closed!"))
            return task
        }
        try {
            executor.execute {
                try {
                    task.trySetResult(detector.detect(image))
                } catch (e: Exception) {
                    task.trySetException(e)
                }
            }
        } catch (e: Exception) {
            task.trySetException(e)
        }
        return task
    }

    override fun close() {
        closed = true
    }
}
