// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): binds use cases to a lifecycle.
package androidx.camera.lifecycle

import android.util.Log
import android.view.Surface
import androidx.camera.core.SurfaceRequest
import androidx.lifecycle.A_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.r_2
import camera.CameraRuntime
import camera.VirtualCamera
import camera.WrappedImageFrame
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import pending.PendingResult
import x.D_2
import x.UseCase
import x.a0_2
import x.p_2
import z.Q_2

/** The camera provider: a lock, the shared init future, and the bound use cases. */
class c_2 {
    @JvmField val a = Any()
    @JvmField var b: PendingResult? = null
    @JvmField val c = BoundUseCases()

    @Volatile
    private var operatingMode = 0

    /** Binds the use cases to the owner's lifecycle on the selected camera, which is returned. */
    fun c(owner: r_2, selector: p_2, vararg useCases: UseCase): VirtualCamera {
        F3.a_2.a()
        val camera = CameraRuntime.instance?.factory?.camera ?: throw IllegalStateException("CameraX is not initialized")
        require(selector.lensFacing == camera.lensFacing) { "No camera with lens facing ${selector.lensFacing}" }
        if (operatingMode == 0) operatingMode = 1
        c.bind(owner, camera, useCases.toList())
        return camera
    }

    companion object {
        @JvmField val g = c_2()

        /** Sets the camera operating mode: 0 unspecified, 1 single camera. */
        @JvmStatic
        fun b(provider: c_2, mode: Int) {
            provider.operatingMode = mode
        }
    }
}

/**
 * Bound use cases: a preview's provider gets a surface request; an analyzer gets a frame every FRAME_MS
 * while its owner is STARTED, at most MAX_OPEN unclosed. Unbinding (i(), or DESTROYED) stops both.
 */
class BoundUseCases {
    private val bindings = CopyOnWriteArrayList<Binding>()

    internal fun bind(owner: r_2, camera: VirtualCamera, useCases: List<UseCase>) {
        Binding(owner, camera, useCases).also { bindings.add(it) }.start()
    }

    /** Unbinds everything. */
    fun i() {
        for (binding in bindings) binding.stop()
    }

    private inner class Binding(val owner: r_2, val camera: VirtualCamera, val useCases: List<UseCase>) : A_2 {
        private val bound = AtomicBoolean(true)
        private val requests = CopyOnWriteArrayList<SurfaceRequest>()

        fun start() {
            owner.lifecycle.addObserver(this)
            // This stub marks the camera OPEN as soon as the use cases are bound, whatever the
            // owner's state; CameraX opens it only once the owner is STARTED.
            camera.state.setState("OPEN")
            for (useCase in useCases) {
                if (useCase is a0_2) {
                    val provider = useCase.surfaceProvider ?: continue
                    val request = SurfaceRequest(camera.size(), camera).also { requests.add(it) }
                    useCase.p.execute { provider.onSurfaceRequested(request) }
                } else if (useCase is D_2) {
                    thread(isDaemon = true, name = "CameraX-analysis") { deliverFrames(useCase) }
                }
            }
        }

        override fun x(value: Any?) {
            // Only DESTROYED unbinds here; in CameraX, STOPPED also detaches the use cases and
            // closes the camera, while they stay bound.
            if (value == Lifecycle.State.DESTROYED) stop()
        }

        fun stop() {
            if (!bound.compareAndSet(true, false)) return
            bindings.remove(this)
            owner.lifecycle.removeObserver(this)
            for (request in requests) request.release()
            if (bindings.none { it.camera === camera }) camera.state.setState("CLOSED")
        }

        private fun deliverFrames(analysis: D_2) {
            val open = AtomicInteger()
            val rotation = camera.rotationDegrees(analysis.config.options.get(Q_2.e0) as? Int ?: Surface.ROTATION_0)
            try {
                while (bound.get()) {
                    val analyzer = analysis.analyzer
                    val executor = analysis.analyzerExecutor
                    if (analyzer != null && executor != null && open.get() < MAX_OPEN &&
                        owner.lifecycle.state >= Lifecycle.State.STARTED
                    ) {
                        open.incrementAndGet()
                        val frame = WrappedImageFrame(camera.capture(), rotation) { open.decrementAndGet() }
                        try {
                            executor.execute { analyzer.analyze(frame) }
                        } catch (e: RejectedExecutionException) {
                            frame.close()
                            return
                        }
                    }
                    // Frames come at a fixed pace, one every FRAME_MS (50 ms, about 20 per
                    // second), unlike CameraX, where the sensor sets the rate.
                    Thread.sleep(FRAME_MS)
                }
            } catch (e: InterruptedException) {
                Log.d("CameraX", "Frame delivery interrupted")
            } catch (e: RuntimeException) {
                Log.e("CameraX", "Frame delivery stopped", e)
            }
        }
    }

    private companion object {
        const val FRAME_MS = 50L
        const val MAX_OPEN = 2
    }
}
