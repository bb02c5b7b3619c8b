/*
 * Suspends while the local participant enables or disables its microphone.
 */
package cn.telrenix.im.livekit

private suspend fun VideoCallingActivity.setMicrophoneState(newState: Boolean) {
    localParticipant.setMicrophoneEnabled(newState)
}
