/*
 * Chooses one publication from a participant and its published tracks and emits it, or null, as a
 * single value.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Prefers the screen share, then the camera, then the first published track.
internal suspend fun FlowCollector<TrackPublication?>.emitRemoteTrackPublication(
    participantTracks: Pair<RemoteParticipant, List<Pair<TrackPublication, Track>>>,
) {
    val (remote, pubs) = participantTracks
    // The last fallback takes the publication half of the first pair, so with no screen share, no
    // camera and an empty list the result is null; with only [(micPub, micTrack)] it is micPub.
    emitAll(flowOf(remote.getTrackPublication(Track.Source.SCREEN_SHARE)
        ?: remote.getTrackPublication(Track.Source.CAMERA)
        ?: pubs.firstOrNull()?.first))
}
