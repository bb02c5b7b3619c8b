/*
 * Turns the participant's microphone off and returns the Boolean result of that SDK call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private suspend fun restoreMicrophoneSuccess(
    participant: LocalParticipant,
): Boolean = participant.setMicrophoneEnabled(enabled = false)
