/*
 * Exposes the local participant's current microphone-enabled state as a plain, non-suspending
 * Boolean function object.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal class MicrophoneEnabledCheck(
    private val participant: LocalParticipant,
) : () -> Boolean {
    override operator fun invoke(): Boolean = participant.isMicrophoneEnabled()
}
