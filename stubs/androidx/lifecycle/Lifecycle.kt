// Stand-in for AndroidX Lifecycle (androidx.lifecycle): owner lifecycles, observers and live values.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

/** Observer: x gets each new value. */
fun interface A_2 {
    fun x(value: Any?)
}

/** An owner's lifecycle; observers get each new state. */
class Lifecycle {
    enum class State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

    @Volatile var state = State.INITIALIZED
        private set
    private val observers = CopyOnWriteArrayList<A_2>()

    fun addObserver(observer: A_2) = observers.add(observer)

    fun removeObserver(observer: A_2) = observers.remove(observer)

    fun moveTo(next: State) {
        state = next
        for (observer in observers) observer.x(next)
    }
}

/** LifecycleOwner. */
interface r_2 {
    val lifecycle: Lifecycle
}

/** Live value that can follow other live values: f adds a source, i removes it. */
open class x_2 {
    @Volatile var value: Any? = null
        private set
    private var isSet = false
    private val observers = CopyOnWriteArrayList<A_2>()
    private val sources = HashMap<x_2, A_2>()

    fun set(newValue: Any?) {
        value = newValue
        isSet = true
        for (observer in observers) observer.x(newValue)
    }

    fun observeForever(observer: A_2) = observers.add(observer)

    fun removeObserver(observer: A_2) = observers.remove(observer)

    fun f(source: x_2?) {
        if (source == null) return
        val forward = A_2 { set(it) }
        synchronized(sources) { sources[source] = forward }
        source.observeForever(forward)
        if (source.isSet) set(source.value)
    }

    fun i(source: x_2) {
        val forward = synchronized(sources) { sources.remove(source) } ?: return
        source.removeObserver(forward)
    }
}

/** Mediator live value that the camera's redirecting state builds on. */
open class z_2 : x_2()
