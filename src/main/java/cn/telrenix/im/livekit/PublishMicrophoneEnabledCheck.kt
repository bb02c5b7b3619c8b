/*
 * Predicate reporting whether the given local participant currently has its microphone enabled.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private class PublishMicrophoneEnabledCheck(
    private val participant: LocalParticipant,
) : () -> Boolean {
    override fun invoke(): Boolean = participant.isMicrophoneEnabled
}
