/*
 * Robolectric tests that drive the camera glue directly and check the state it leaves behind; most
 * of these classes are dispatchers, runnables and processors whose behaviour is picked by a kind
 * number. The shared helpers build a SurfaceRequest on one VirtualCamera, wrap a Surface around a
 * fresh SurfaceTexture, bound each future wait, run a block on an executor and wait for it, and
 * capture a thrown exception. Tests that post work to the main looper call idle() before asserting
 * so that the posted work has run.
 */
package app

import android.graphics.*
import android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM
import android.os.Looper.getMainLooper
import android.util.Size
import android.view.Surface
import androidx.camera.core.SurfaceRequest
import androidx.camera.view.PreviewView
import androidx.lifecycle.z_2
import app.core.ObjectDispatcher
import app.factory.ProviderFactory
import app.glue.*
import app.tasks.SwitchRunnable
import camera.*
import camerabase.*
import cameracompat.CameraCharacteristicsWrapper
import capture.*
import dualgl.DualGlSurfaceProcessor
import futures.FutureUtils.completed
import gl.InputFormat.YUV
import handlers.ArgHandler
import monitoring.RequestTracker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics
import preview.*
import session.SessionCallbackWrapper
import support.FutureAdapter.Companion.adapt
import java.util.concurrent.*
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CameraGlueTest {
    /**
     * Every request from req() uses this one camera, so a state change on it reaches each preview
     * that took one of those requests.
     */
    private val cam = VirtualCamera()
    private fun req() = SurfaceRequest(Size(640, 480), cam)
    private fun sf() = Surface(SurfaceTexture(0))
    /**
     * The five-second bound makes a future that never completes fail with a TimeoutException
     * instead of hanging the test.
     */
    private fun <T> Future<T>.g() = get(5, TimeUnit.SECONDS)
    /**
     * Hands f to e and blocks until it has run, so the assertions after it see its effects; a
     * throw in f comes back from get wrapped in an ExecutionException.
     */
    private fun on(e: Executor, f: () -> Unit) = FutureTask<Unit> { f() }.also(e::execute).g()
    /**
     * Returns what f threw; the !! fails the test with a NullPointerException if f returns
     * normally.
     */
    private fun err(f: () -> Any?) = runCatching(f).exceptionOrNull()!!
    /**
     * The session's onClosed runs f, which lets a test record the order in which sessions close.
     */
    private fun ses(r: CaptureSessionRepository, f: () -> Unit = {}) =
        CaptureSession(r, SessionCallbackWrapper(object : SessionCallbackWrapper.Callback {
            override fun onClosed() = f()
        }))
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun zoomIsClampedAndSessionsOpenOnlyWithAllSurfaces() {
        // With v null the max-digital-zoom key stays unset; otherwise it is set to v. The result
        // is then read through an ObjectDispatcher of kind 0.
        fun zoom(v: Float?) = ObjectDispatcher(0, CameraCharacteristicsWrapper(newCameraCharacteristics()
            .also { c -> v?.let { shadowOf(c).set(SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, it) } })).getMaxZoom()
        // An unset key gives 1 and 0.5 is raised to 1, while 4 passes through unchanged.
        assertEquals(listOf(1f, 1f, 4f), listOf(null, 0.5f, 4f).map(::zoom))
        val repo = CaptureSessionRepository()
        val closed = mutableListOf<Int>()
        // Three prepared sessions, each holding one deferred surface; session i appends i to
        // closed when it closes.
        val s = (0..2).map { ses(repo) { closed += it }.apply { surfaces = listOf(DeferredSurface(null)); prepare() } }
        val d = s.map { it.surfaces!![0] }
        // The failure of session 1 closes session 1 and then session 0 and releases both of their
        // deferred surfaces, while session 2's surface stays held; the repository still lists
        // sessions 0 and 2.
        ObjectDispatcher(0, s[1]).onFailure(Exception())
        assertEquals(listOf(1, 0), closed)
        assertEquals(listOf(true, true, false), d.map { it.released })
        assertEquals(listOf(s[0], s[2]), repo.getSessions())

        val n = ses(repo)
        val e = ArrayList(d)
        val x = sf()
        // Kind 19 on session n checks the surfaces obtained for the deferred surfaces in e. An
        // empty list fails with IllegalArgumentException, a list whose first null sits at index 1
        // fails with a SurfaceClosedError naming e[1], and a full list comes back unchanged.
        fun check(l: List<Surface?>) = TaskDispatcher(n, 19, e).apply(l).g()
        assertTrue(err { check(listOf()) }.cause is IllegalArgumentException)
        assertSame(e[1], (err { check(listOf(x, null, null)) }.cause as SurfaceClosedError).deferredSurface)
        assertEquals(listOf(x, x, x), check(listOf(x, x, x)))
        // Kind 20 with a bound surface yields the session itself, releases the surface and leaves
        // n as the repository's last session.
        val b = BoundSurface(null)
        assertSame(n, TaskDispatcher(n, 20, b).apply(null).g())
        assertTrue(b.released && repo.getSessions().last() === n)
    }

    @Test
    fun rendererInitSettlesItsHandleAndFormatChangesReprogram() {
        // The two ranges differ only in their second argument, 12 versus 8; both processor types
        // reject the first range.
        val bad = DynamicRangeInfo(1, 12)
        val ok = DynamicRangeInfo(1, 8)
        val p = GlSurfaceProcessor(bad)
        val q = DualGlSurfaceProcessor(bad)
        for (t in listOf(TaskDispatcher(p, bad), TaskDispatcher(q, bad)))
            // The failure has to arrive as the future's cause; it must not be thrown by adapt.
            assertTrue(err { adapt(t).g() }.cause is IllegalArgumentException)
        for (t in listOf(TaskDispatcher(p, ok), TaskDispatcher(q, ok))) assertNull(adapt(t).g())
        assertTrue(p.renderer.initialized && q.renderer.initialized)

        val h = StringBuilder()
        // With active true each RunnableTask runs its first runnable, and with false its second;
        // this holds for kind 0 on one processor and kind 4 on the other, so h reads "pqPQ".
        for (a in listOf(true, false)) {
            p.active = a
            q.active = a
            RunnableTask(p, Runnable { h.append("p") }, Runnable { h.append("P") }, 0).run()
            RunnableTask(q, Runnable { h.append("q") }, Runnable { h.append("Q") }, 4).run()
        }
        assertEquals("pqPQ", "$h")

        fun fmt(g: GlSurfaceProcessor, t: Boolean) =
            TaskDispatcher(g, 1, req()).updateImageFormat(TransformInfo(Rect(), 0, t))
        // A processor whose renderer never initialized reports this message, while an initialized
        // one called from the test thread throws IllegalStateException; the calls below therefore
        // go through the gl executor.
        assertEquals("GlRenderer is not initialized", err { fmt(GlSurfaceProcessor(bad), true) }.message)
        assertTrue(err { fmt(p, true) } is IllegalStateException)
        // The same command is passed as both arguments of executeOrElse, so it runs whichever path
        // that method takes.
        val gl = Executor { p.executeOrElse(it, it) }
        // A false flag leaves programFormat null, and a true one sets it to YUV.
        on(gl) { fmt(p, false) }
        assertNull(p.renderer.programFormat)
        on(gl) { fmt(p, true) }
        assertEquals(YUV, p.renderer.programFormat)
    }

    @Test
    fun processorsServeInputAndOutputSurfaces() {
        // For each pair, kind 2 or 7 registers output o on the object's executor c. After
        // requestClose, one more empty task on c is waited for, and only then do the checks for a
        // closed output and two empty collections run.
        for ((x, k) in listOf(H.f_2() to 2, I.e_2() to 7)) {
            val o = H.q_2(sf())
            on(x.c) { SwitchRunnable(x, k, o).run() }
            assertEquals(setOf(x.h[o]), x.a.outputs)
            o.requestClose()
            on(x.c) {}
            assertTrue(o.closed && x.h.isEmpty() && x.a.outputs.isEmpty())
        }
        val f = H.f_2()
        val r = x.l0_2(Size(4, 4), true)
        // Kind 3 takes request r and the count f.i becomes 1. The info listener's value 5 reaches
        // f.a.inputInfo, and calling the result listener brings the count back to 0.
        on(f.c) { SwitchRunnable(f, 3, r).run() }
        assertEquals(1, f.i)
        r.infoListener!!.second.accept(5)
        assertEquals(5, f.a.inputInfo)
        r.resultListener!!.second.accept(null)
        assertEquals(0, f.i)

        val d = I.e_2()
        // There is one request per flag value. After kind 6 runs on both, d.e is 2 and the two
        // surfaces wrap d.i and d.j in that order; completing both results resets the count and
        // clears both fields.
        val rs = listOf(true, false).map { x.l0_2(Size(4, 4), it) }
        on(d.c) { rs.forEach { SwitchRunnable(d, 6, it).run() } }
        assertEquals(2, d.e)
        assertEquals(listOf(d.i, d.j), rs.map { shadowOf(it.surface).surfaceTexture })
        rs.forEach { it.resultListener!!.second.accept(null) }
        assertTrue(d.e == 0 && d.i == null && d.j == null)
    }

    @Test
    fun previewViewTakesRequestsOnTheMainThread() {
        val v = PreviewView(RuntimeEnvironment.getApplication())
        val r0 = v.b
        // The request is made off the main thread, so v.i stays null until the main looper idles;
        // the renderer taken from v.b is kept for this first request.
        thread { v.surfaceProvider.onSurfaceRequested(req()) }.join()
        assertNull(v.i)
        idle()
        assertTrue(v.i === cam && v.b === r0)
        // The 640x480 request gives a sensor rect of the same size, and the info's crop rect
        // equals it.
        assertEquals(Rect(0, 0, 640, 480), v.h.sensorRect)
        assertEquals(v.h.sensorRect, v.d.info!!.cropRect)
        // Setting the shared camera to OPEN and idling moves the view's stream state to STREAMING.
        cam.state.setState("OPEN")
        idle()
        assertEquals(StreamStateTracker.STREAMING, v.f.value)
        // COMPATIBLE mode yields a TextureRenderer. PERFORMANCE yields a new SurfaceRenderer and
        // leaves the view with two children, the second being v.c.
        v.a = PreviewMode.COMPATIBLE
        v.surfaceProvider.onSurfaceRequested(req())
        assertTrue(v.b is TextureRenderer)
        v.a = PreviewMode.PERFORMANCE
        v.surfaceProvider.onSurfaceRequested(req())
        assertTrue(v.b is SurfaceRenderer && v.b !== r0 && v.childCount == 2 && v.getChildAt(1) === v.c)

        val sr = v.b as SurfaceRenderer
        val cb = sr.surfaceCallback
        val (r1, r2) = listOf(req(), req())
        val l = CallbackBundle(null, null, null)
        // Kind 7 hands the request and the listener to the surface callback, which takes its
        // target size from the request's 640x480 resolution.
        RunnableTask(sr, r1, l, 7).run()
        assertTrue(cb.request === r1 && cb.listener === l && cb.targetSize == Size(640, 480))
        // The assertion needs pendingCancel cleared after kind 7 runs and needs complete(0) on
        // r2's completer to return false.
        cb.pendingCancel = true
        RunnableTask(sr, r2, l, 7).run()
        assertFalse(cb.pendingCancel || r2.completer.complete(0))
        val codes = mutableListOf<Int>()
        // Both requests report result code 1 when they are later given a surface.
        for (r in listOf(r1, r2)) r.provideSurface(sf(), Runnable::run) { codes += (it as SurfaceRequest.Result).code }
        assertEquals(listOf(1, 1), codes)

        val m = M.u_2()
        var told = 0
        m.h = r1
        m.g = FutureTask<Unit> {}
        m.l = M.u_2.SurfaceNotInUse { told++ }
        // Kind 10 with a request other than m.h leaves m alone. With m.h itself it clears h and g
        // and calls the not-in-use listener once.
        SwitchRunnable(m, 10, r2).run()
        assertSame(r1, m.h)
        SwitchRunnable(m, 10, r1).run()
        assertTrue(m.h == null && m.g == null && told == 1)

        val pr = req()
        // ProviderFactory kind 0 provides the surface. The loop polls up to 100 times, 20 ms
        // apart, because the surface is allowed to turn invalid after release returns.
        ProviderFactory(0).onSurfaceRequested(pr)
        val s = pr.surface!!
        pr.release()
        for (i in 0..99) if (s.isValid) Thread.sleep(20)
        assertFalse(s.isValid)
    }

    @Test
    fun futuresCallbacksAndTrackersFollowTheirKinds() {
        val s = SettableResult()
        val o = SurfaceOutputHolder()
        val t = TextureRenderer(PreviewView(RuntimeEnvironment.getApplication()), PreviewGeometry())
        val fs = listOf(0 to s, 1 to o, 3 to t, 9 to SessionController(Runnable::run))
            .map { (k, x) -> adapt(CallbackDispatcher(k, x)) }
        assertFalse(fs[2].isDone)
        s.completer!!.set(1)
        o.closeCompleter!!.set(2)
        t.onSurfaceTextureUpdated(SurfaceTexture(0))
        assertEquals(listOf(1, 2, null, null), fs.map { it.g() })

        val tr = RequestTracker()
        val f = completed(1)
        tr.pending += listOf(f, completed(2))
        // Kind 19 removes f from the tracker's pending list. A second run finds it already gone,
        // so completed(2) is the one left.
        repeat(2) { RunnableTask(tr, null, f, 19).run() }
        assertEquals(1, tr.pending.size)

        val m = z_2()
        val (a, b) = listOf(StateLiveData(), StateLiveData())
        val h = ArgHandler(null, m, 0, false)
        // Kind 99 first adds a as a source of m, and then swaps a for b. After the swap, new
        // values on a no longer reach m while values on b do.
        RunnableTask(h, null, a, 99).run()
        a.set("A")
        RunnableTask(h, a, b, 99).run()
        a.set("X")
        assertEquals("A", m.value)
        b.set("B")
        assertEquals("B", m.value)
    }
}
