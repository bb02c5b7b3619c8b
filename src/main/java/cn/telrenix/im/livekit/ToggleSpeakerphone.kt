package cn.telrenix.im.livekit

import com.twilio.audioswitch.AudioDevice

/** Switches the audio output and remembers whether the speakerphone is now wanted. */
private fun LiveVideoReceivingActivity.toggleSpeakerphone() {
        // The action state refresh runs even when toggling the output throws.
        try {
            speakerphoneDesiredEnabled = callAudioRouter.toggleOutput() is AudioDevice.Speakerphone
        } finally {
            syncActionStatusLater(200L)
        }
    }
