// Stand-in for the LiveKit Android SDK (io.livekit.android): the real one needs a WebRTC build that is
// not served and native code that cannot load here. Rooms, participants, tracks and events are kept in
// memory; the remote side is the in-memory server LiveKitServer (driven by the API stand-in or a test).
package io.livekit.android.util

import java.util.Collections
import java.util.WeakHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

private val flows: MutableMap<Any, MutableMap<String, MutableStateFlow<*>>> =
    Collections.synchronizedMap(WeakHashMap())

/** A property whose changes can be followed as a flow (`obj::property.flow`). */
class FlowVar<T>(initial: T) : ReadWriteProperty<Any, T> {
    private val state = MutableStateFlow(initial)

    operator fun provideDelegate(thisRef: Any, property: KProperty<*>): FlowVar<T> {
        flows.getOrPut(thisRef) { mutableMapOf() }[property.name] = state
        return this
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): T = state.value

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        state.value = value
    }
}

fun <T> flowVar(initial: T) = FlowVar(initial)

/** The values of a flow-backed property of a bound reference: the current one, then each change. */
@Suppress("UNCHECKED_CAST")
val <T> KProperty0<T>.flow: Flow<T>
    get() {
        val owner = (this as kotlin.jvm.internal.CallableReference).boundReceiver
        return flows[owner]?.get(name) as? Flow<T>
            ?: throw IllegalArgumentException("$name is not a flow property")
    }
