/*
 * Exposes the local participant's current microphone-enabled flag as a plain function.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal class MicrophoneEnabledCheck(private val participant: LocalParticipant) : () -> Boolean {
    override fun invoke(): Boolean = participant.isMicrophoneEnabled
}
