/*
 * Toggles audio output, records whether the speakerphone is now selected, and schedules a status
 * refresh even if toggling throws.
 */
package cn.telrenix.im.livekit

import com.twilio.audioswitch.AudioDevice

internal fun LiveVideoCallingActivity.toggleSpeakerphone() {
    try {
        val currentDevice = callAudioRouter.toggleOutput()
        speakerphoneDesiredEnabled = currentDevice is AudioDevice.Speakerphone
    } finally {
        syncActionStatusLater(200L)
    }
}
