// Stand-in for CameraX's default surface processor (H): the processor, its output surfaces and the
// listeners it gives a surface request.
package H

import android.graphics.SurfaceTexture
import android.view.Surface
import app.tasks.SwitchRunnable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** i counts the input surfaces still in use. */
class f_2 : J.GlProcessor() {
    @JvmField var i = 0
}

/** An output surface: j hands it out with its close listener; requestClose asks that listener. */
open class q_2(private val surface: Surface) {
    private val executor = AtomicReference<Executor>()
    private val listener = AtomicReference<e0.a_2<Any?>>()
    @Volatile var closed = false
        private set

    fun j(executor: Executor, listener: e0.a_2<Any?>): Surface {
        this.executor.set(executor)
        this.listener.set(listener)
        return surface
    }

    fun requestClose() {
        executor.get()?.execute(SwitchRunnable(this, 4, listener))
    }

    fun close() {
        closed = true
    }
}

/** Kind 1: hands the request's transformation info to the processor's renderer. */
class b_2(private val processor: J.GlProcessor, val kind: Int, val request: x.l0_2) : e0.a_2<Any?> {
    override fun accept(value: Any?) {
        processor.a.inputInfo = value
    }
}

/** Once the camera is done with the input surface: releases it and its texture. */
class e_2(
    private val processor: f_2,
    val request: x.l0_2,
    private val texture: SurfaceTexture,
    private val surface: Surface
) : e0.a_2<Any?> {
    override fun accept(value: Any?) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        processor.i--
    }
}
