/*
 * Switches audio output and marks the speaker icon as selected, with the off label, whenever the
 * new device is not "Speakerphone".
 */
package cn.telrenix.im.livekit

internal fun VideoWaitingActivity.toggleSpeaker() {
    val deviceAudio = flipAudioDevice()
    ivSpeakerStatus.isSelected = deviceAudio != "Speakerphone"
    if (ivSpeakerStatus.isSelected) {
        tvSpeakerStatus.text = "扬声器已关"
    } else {
        tvSpeakerStatus.text = "扬声器已开"
    }
}
