/*
 * Suspending function that turns on the local participant's microphone and returns what
 * setMicrophoneEnabled(true) reports.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

private class MicrophonePublisher(
    private val participant: LocalParticipant
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        return participant.setMicrophoneEnabled(true)
    }
}
