/*
 * Returns a bound reference to the local participant's videoTrackPublications, read fresh on each
 * get.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

internal fun VideoCallingActivity.localVideoTrackPublicationsRef(localParticipant: LocalParticipant) =
    localParticipant::videoTrackPublications
