/*
 * Returns a lambda that reads the local participant's microphone flag fresh on every call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private fun isMicrophoneEnabledCheck(
    participant: LocalParticipant,
): () -> Boolean = {
    participant.isMicrophoneEnabled
}
