/*
 * Picks the publication to show for the local user and emits it as a single value into the
 * surrounding flow.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<TrackPublication?>.emitCameraPublication(it: Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>) {
    val (localParticipant, tracks) = it
    val cameraPub = localParticipant.getTrackPublication(Track.Source.CAMERA)
    // The camera publication wins. Otherwise the first track pair's publication is used, or null
    // when the list is empty.
    val publication: TrackPublication? = cameraPub
        ?: tracks.firstOrNull()?.first
    emitAll(flowOf(publication))
}
