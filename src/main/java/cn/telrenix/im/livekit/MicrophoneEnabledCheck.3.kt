/*
 * Wraps a local participant as a function that reports whether its microphone is enabled.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private class MicrophoneEnabledCheck(
    private val participant: LocalParticipant,
) : () -> Boolean {
    override fun invoke(): Boolean = participant.isMicrophoneEnabled()
}
