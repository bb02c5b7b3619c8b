/*
 * Looks up the participant's video track through the LiveKitManagerV2 singleton on every call; the
 * result may be null.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.VideoTrack

internal class FindVideoTrack(
    private val participant: Participant,
) : () -> VideoTrack? {
    override fun invoke(): VideoTrack? =
        LiveKitManagerV2.getInstance().getVideoTrack(participant)
}
