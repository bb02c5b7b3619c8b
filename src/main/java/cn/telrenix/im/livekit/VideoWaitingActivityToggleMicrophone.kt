/*
 * Flips the local microphone to the opposite of its current enabled state.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal suspend fun VideoWaitingActivity.toggleMicrophone(localParticipant: LocalParticipant) {
    localParticipant.setMicrophoneEnabled(!localParticipant.isMicrophoneEnabled)
}
