/*
 * Turns the local microphone on and returns the Boolean that the SDK call reports.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private suspend fun publishMicrophoneAction(
    participant: LocalParticipant,
): Boolean {
    return participant.setMicrophoneEnabled(true)
}
