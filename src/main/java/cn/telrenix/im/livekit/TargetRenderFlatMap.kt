/*
 * Chooses one publication to render from a participant and its tracks, then emits it.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<TrackPublication?>.emitCameraPublication(pair: Pair<Participant?, List<Pair<TrackPublication, Track>>>) {
    val participant = pair.first
    val publications = pair.second
    // Prefer the camera track, otherwise fall back to the first published track
    val publication = participant!!.getTrackPublication(Track.Source.CAMERA)
        ?: publications.firstOrNull()?.first
    emitAll(flowOf(publication))
}
