// Stand-in for CameraX core use cases (x): preview, image analysis, camera selector and surface request.
package x

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import java.util.concurrent.Executor
import z.N_2
import z.Q_2
import z.d0_2

/** Base of the use cases a camera provider binds. */
abstract class UseCase(@JvmField val config: Q_2)

/** Preview: C sets the surface provider, which is called on p (by default w, the main thread). */
class a0_2(config: d0_2) : UseCase(config) {
    @JvmField var p: Executor = w
    @Volatile var surfaceProvider: Preview.SurfaceProvider? = null

    fun C(provider: Preview.SurfaceProvider?) {
        surfaceProvider = provider
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        @JvmField val w = Executor { main.post(it) }
    }
}

/** Image analysis: D sets the analyzer and the executor it runs on. */
class D_2(config: N_2) : UseCase(config) {
    @Volatile var analyzer: ImageAnalysis.Analyzer? = null
    @Volatile var analyzerExecutor: Executor? = null

    fun D(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        analyzerExecutor = executor
        this.analyzer = analyzer
    }
}

/** Camera selector by lens facing; c picks the back camera. */
class p_2(@JvmField val lensFacing: Int) {
    companion object {
        @JvmField val c = p_2(1)
    }
}

/**
 * Request for a surface of size b (e: for the primary output). a provides the surface with the
 * listener for its result, b sets the transformation info listener; both stay for the camera.
 */
open class l0_2(@JvmField val b: Size, @JvmField val e: Boolean) {
    @Volatile var surface: Surface? = null
    @Volatile var resultListener: Pair<Executor, e0.a_2<Any?>>? = null
    @Volatile var infoListener: Pair<Executor, e0.a_2<Any?>>? = null

    fun a(surface: Surface, executor: Executor, listener: e0.a_2<Any?>) {
        check(this.surface == null) { "Surface already provided" }
        this.surface = surface
        resultListener = executor to listener
    }

    fun b(executor: Executor, listener: e0.a_2<Any?>) {
        infoListener = executor to listener
    }
}

/** Close request event for a surface output. */
class i_2(@JvmField val output: Any?)

/** Executor state: b tells whether the executor is closed. */
class a_2(@JvmField val b: z4.i_2)
