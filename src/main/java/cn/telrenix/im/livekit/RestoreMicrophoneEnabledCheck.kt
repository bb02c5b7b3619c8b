/*
 * Predicate reading the local participant's microphone-enabled flag afresh each time it is
 * invoked.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private class RestoreMicrophoneEnabledCheck(
    private val participant: LocalParticipant,
) : () -> Boolean {
    override fun invoke(): Boolean = participant.isMicrophoneEnabled
}
