/*
 * Flips the audio output and, only when the resulting device differs from the requested state,
 * redraws the speaker icon and label.
 */
package cn.telrenix.im.livekit

private fun VideoCallingActivity.syncSpeakerStatus(newIsSpeaker: Boolean) {
    val isSpeaker = flipAudioDevice() == "Speakerphone"
    // 切换后的实际输出设备与期望状态不一致时，按实际状态刷新显示
    if (isSpeaker != newIsSpeaker) {
        ivSpeakerStatus.isSelected = isSpeaker
        tvSpeakerStatus.text = if (isSpeaker) "扬声器已开" else "扬声器已关"
    }
}
