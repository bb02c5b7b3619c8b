/*
 * Predicate that holds only when the room's single remote participant has a subscribed audio
 * publication whose track is already an AudioTrack.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import io.livekit.android.room.track.AudioTrack

private class AudioRepairSubscriptionCheck(
    private val expectedRoom: Room,
    private val manager: LiveKitManagerV2,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Zero or several remote participants give null here, and so false.
        val publication = expectedRoom.remoteParticipants.values.singleOrNull()
            ?.let(manager::getAudioPublication) ?: return false
        return publication.subscribed && publication.track is AudioTrack
    }
}
