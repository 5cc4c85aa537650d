// Stand-in for CameraX's output-close listener (D): kind 1 for H.f_2, kind 2 for I.e_2.
package D

/** When its output asks to close: closes it and unregisters its surface from the renderer. */
class e_2(private val processor: J.GlProcessor, val kind: Int, private val output: H.q_2) : e0.a_2<Any?> {
    override fun accept(value: Any?) {
        output.close()
        processor.h.remove(output)?.let { processor.a.unregister(it) }
    }
}
