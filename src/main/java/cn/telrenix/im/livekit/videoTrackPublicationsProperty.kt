/*
 * Gives a bound reference to the remote participant's videoTrackPublications property, which reads
 * the current value each time it is invoked.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant

private fun videoTrackPublicationsProperty(participant: RemoteParticipant) =
    participant::videoTrackPublications
