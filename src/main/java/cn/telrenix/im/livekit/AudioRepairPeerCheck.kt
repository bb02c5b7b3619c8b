/*
 * Predicate deciding whether an audio repair still makes sense: the activity must still hold this
 * connected room, with exactly one remote participant whose audio is not muted.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

private class AudioRepairPeerCheck(
    private val activity: LiveVideoCallingActivity,
    private val expectedRoom: Room,
    private val manager: LiveKitManagerV2,
) : () -> Boolean {
    override fun invoke(): Boolean {
        if (!activity.isCurrentRoom(expectedRoom) ||
            expectedRoom.state != Room.State.CONNECTED ||
            expectedRoom.remoteParticipants.size != 1
        ) return false
        val peerMuted =
            manager.callMediaReadinessPolicy.isPeerMuted
        // A missing audio publication counts as unmuted, because null is not equal to true.
        return !peerMuted &&
            manager.getAudioPublication(
                expectedRoom.remoteParticipants.values.first(),
            )?.muted != true
    }
}
