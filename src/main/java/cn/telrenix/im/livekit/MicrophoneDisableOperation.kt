/*
 * Wraps turning off the local participant's microphone as a suspend function that returns the
 * SDK's Boolean result.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal class MicrophoneDisableOperation(private val participant: LocalParticipant) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = participant.setMicrophoneEnabled(false)
}
