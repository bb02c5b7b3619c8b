/*
 * Returns a bound reference to the remote participant's identity property.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant

internal fun VideoCallingActivity.remoteIdentityRef(remoteParticipant: RemoteParticipant) =
    remoteParticipant::identity
