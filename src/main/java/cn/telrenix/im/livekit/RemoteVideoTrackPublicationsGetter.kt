/*
 * Exposes a participant's video publications as a function that reads them again on every call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant

internal class RemoteVideoTrackPublicationsGetter(private val participant: RemoteParticipant) : () -> List<*> {
    override fun invoke(): List<*> = participant.videoTrackPublications
}
