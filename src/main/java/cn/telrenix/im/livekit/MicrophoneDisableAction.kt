/*
 * Wraps a local participant as a suspend function object that turns its microphone off and returns
 * the SDK call's result.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal class MicrophoneDisableAction(
    private val participant: LocalParticipant,
) : suspend () -> Boolean {
    override suspend operator fun invoke(): Boolean =
        participant.setMicrophoneEnabled(false)
}
