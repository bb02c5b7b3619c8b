/*
 * Keeps a LiveKit room's audio output on a suitable device through its AudioSwitchHandler. bind
 * registers a device listener, whose work is posted to the main thread, where it restores a
 * captured route, switches to a newly inserted headset, or records the current selection.
 * captureSelection and restoreSelection save and later reinstate a route through
 * CallAudioRouteState, and a restore that finds no usable device waits for the next non-empty
 * device list. release unregisters the listener, drops pending posts and resets all state.
 */
package cn.telrenix.im.livekit

import android.os.Handler
import android.os.Looper
import com.twilio.audioswitch.AudioDevice
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room

internal class CallAudioRouter(private val onDeviceChanged: (AudioDevice?) -> Unit) {
    private var handler: AudioSwitchHandler? = null
    private var restoreWhenAvailable = false
    private var knownKeys = emptySet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var routeState = CallAudioRouteState()
    private val listener: (List<AudioDevice>, AudioDevice?) -> Unit = { devices, selected ->
        val current = handler
        // A headset that was not present in the previous device list.
        val inserted = devices.firstOrNull {
            // deviceId includes the device name, so a second headset of the same kind also counts
            // as inserted.
            setOf("bluetooth", "wired").contains(key(it)) && deviceId(it) !in knownKeys
        }
        knownKeys = devices.map(::deviceId).toSet()
        mainHandler.post {
            // Skips work posted before a rebind or release changed the handler.
            if (handler !== current) return@post
            if (restoreWhenAvailable && devices.isNotEmpty()) {
                restoreWhenAvailable = false
                selectByKey(routeState.restore(availableKeys()))
            } else if (inserted != null && key(selected) !in setOf("bluetooth", "wired")) {
                select(inserted)
            } else {
                routeState.observe(selected?.let(::key))
                onDeviceChanged(selected)
            }
        }
    }

    fun bind(room: Room?) {
        // A room without an AudioSwitchHandler is ignored and the previous binding stays.
        val next = room?.audioHandler as? AudioSwitchHandler ?: return
        if (handler === next) return
        handler?.unregisterAudioDeviceChangeListener(listener)
        handler = next
        // Seeds the known devices so those present at bind are never treated as inserted.
        knownKeys = next.availableAudioDevices.map(::deviceId).toSet()
        next.registerAudioDeviceChangeListener(listener)
        onDeviceChanged(next.selectedAudioDevice)
    }

    fun selectPreferredOutput(): AudioDevice? =
        selectByKey(CallAudioRoutePolicy.preferred(availableKeys()))

    fun captureSelection() {
        restoreWhenAvailable = false
        routeState.capture(handler?.selectedAudioDevice?.let(::key))
    }

    fun restoreSelection(): AudioDevice? {
        val key = routeState.restore(availableKeys())
        // A null key with a pending capture means no listed device matched a policy key, so the
        // restore is retried by the listener.
        restoreWhenAvailable = key == null && routeState.hasCapturedRoute
        return selectByKey(key)
    }

    fun toggleOutput(): AudioDevice? {
        val current = handler?.selectedAudioDevice
        val routeKey = if (current is AudioDevice.Speakerphone) {
            // Leaving speaker prefers wired, otherwise the policy order without speaker; with
            // bluetooth and earpiece available this picks bluetooth.
            CallAudioRoutePolicy.restore("wired", availableKeys() - "speaker")
        } else "speaker"
        return (selectByKey(routeKey) ?: current).also {
            // While a capture is pending it is overwritten, so a later restore returns to the
            // toggled output.
            if (routeState.hasCapturedRoute) routeState.capture(it?.let(::key))
        }
    }

    fun selectedDevice(): AudioDevice? = handler?.selectedAudioDevice

    fun isSpeakerphoneSelected(): Boolean = selectedDevice() is AudioDevice.Speakerphone

    fun release() {
        handler?.unregisterAudioDeviceChangeListener(listener)
        mainHandler.removeCallbacksAndMessages(null)
        handler = null
        knownKeys = emptySet()
        routeState = CallAudioRouteState()
        restoreWhenAvailable = false
    }

    private fun availableKeys(): Set<String> =
        handler?.availableAudioDevices?.map(::key)?.toSet().orEmpty()

    private fun selectByKey(routeKey: String?): AudioDevice? =
        select(handler?.availableAudioDevices?.firstOrNull { key(it) == routeKey })

    private fun select(device: AudioDevice?): AudioDevice? {
        if (device == null) return null
        routeState.observe(key(device))
        // onDeviceChanged still fires even when the device was already selected.
        if (handler?.selectedAudioDevice != device) handler?.selectDevice(device)
        onDeviceChanged(device)
        return device
    }

    private fun key(device: AudioDevice?) = when (device) {
        is AudioDevice.BluetoothHeadset -> "bluetooth"
        is AudioDevice.WiredHeadset -> "wired"
        is AudioDevice.Speakerphone -> "speaker"
        is AudioDevice.Earpiece -> "earpiece"
        // The empty key matches no policy route.
        null -> ""
    }

    private fun deviceId(device: AudioDevice) = "${device::class.java.name}:${device.name}"
}
