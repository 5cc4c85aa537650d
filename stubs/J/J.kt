// Stand-in for CameraX's GL processing helpers (J): renderer state checks (i_2), the renderer and
// the base of the surface processors H.f_2 and I.e_2. No GL here: texture names come from a counter.
package J

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object i_2 {
    fun d(initialized: AtomicBoolean, expected: Boolean) =
        check(initialized.get() == expected) { "OpenGlRenderer is " + if (expected) "not initialized" else "already initialized" }

    fun c(glThread: Thread?) = check(glThread === Thread.currentThread()) { "Method call must be on the GL thread" }
}

/** a: initialized; c: its GL thread; m, n, o: input texture names; outputs: registered surfaces. */
class Renderer {
    @JvmField val a = AtomicBoolean(false)
    @JvmField var c: Thread? = null
    @JvmField var m = 0
    @JvmField var n = 0
    @JvmField var o = 0
    @JvmField var inputInfo: Any? = null
    val outputs = LinkedHashSet<Surface>()

    fun init() {
        i_2.d(a, false)
        c = Thread.currentThread()
        m = names.incrementAndGet()
        n = names.incrementAndGet()
        o = names.incrementAndGet()
        a.set(true)
    }

    fun g(surface: Surface) = onGlThread { outputs.add(surface) }

    fun unregister(surface: Surface) = onGlThread { outputs.remove(surface) }

    private fun onGlThread(action: () -> Unit) {
        i_2.d(a, true)
        i_2.c(c)
        action()
    }

    private companion object {
        val names = AtomicInteger()
    }
}

/** Runs its renderer on its own GL thread (handler d, executor c); h maps each output to its surface. */
open class GlProcessor : SurfaceTexture.OnFrameAvailableListener {
    @JvmField val a = Renderer()
    private val thread = HandlerThread("GL Thread").apply { start() }
    @JvmField val d = Handler(thread.looper)
    @JvmField val c: Executor = B.a_2(d)
    @JvmField val h = HashMap<H.q_2, Surface>()
    @Volatile var frames = 0L
        private set

    init {
        c.execute { a.init() }
    }

    override fun onFrameAvailable(texture: SurfaceTexture) {
        frames++
    }

    /** Stops the GL thread once the work already queued is done. */
    fun release() {
        thread.quitSafely()
    }
}
