// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android.audio

import android.content.Context
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import java.util.concurrent.CopyOnWriteArrayList

interface AudioHandler {
    fun start()
    fun stop()
}

/**
 * The call's audio route through audioswitch (com.twilio:audioswitch): the devices it finds once
 * started, the selected one, and listeners told of every change.
 */
class AudioSwitchHandler(context: Context) : AudioHandler {
    private val audioSwitch = AudioSwitch(context.applicationContext)
    private val listeners = CopyOnWriteArrayList<(List<AudioDevice>, AudioDevice?) -> Unit>()
    val availableAudioDevices: List<AudioDevice> get() = audioSwitch.availableAudioDevices
    val selectedAudioDevice: AudioDevice? get() = audioSwitch.selectedAudioDevice

    override fun start() {
        audioSwitch.start { devices, selected -> listeners.forEach { it(devices, selected) } }
        audioSwitch.activate()
    }

    override fun stop() {
        audioSwitch.stop()
    }

    fun selectDevice(audioDevice: AudioDevice?) {
        audioSwitch.selectDevice(audioDevice)
    }

    fun registerAudioDeviceChangeListener(listener: (List<AudioDevice>, AudioDevice?) -> Unit) {
        listeners.add(listener)
    }

    fun unregisterAudioDeviceChangeListener(listener: (List<AudioDevice>, AudioDevice?) -> Unit) {
        listeners.remove(listener)
    }
}
