/*
 * Pairs publication lists with the local participant, then reduces each pair to one publication to
 * show, preferring the participant's camera publication and otherwise the first listed one.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Prefers the camera publication, otherwise the first listed publication.
internal fun Flow<List<Pair<TrackPublication, Track?>>>.mapLocalTrackPubs(lp: LocalParticipant) = map { lp to it }

/**
 * transformLatest cancels the work for an older pair when a newer pair arrives, so only the latest
 * pair's choice is emitted.
 */
internal fun Flow<Pair<LocalParticipant, List<Pair<TrackPublication, Track?>>>>.flatMapLocalTracks(): Flow<TrackPublication?> =
    transformLatest { emitCameraPublication(it) }

internal suspend fun FlowCollector<TrackPublication?>.emitCameraPublication(
    participantAndPublication: Pair<LocalParticipant, List<Pair<TrackPublication, Track?>>>,
) {
    val lp = participantAndPublication.first
    val list = participantAndPublication.second
    emitAll(
        flowOf(
            lp.getTrackPublication(Track.Source.CAMERA)
                ?: list.firstOrNull()?.first,
        ),
    )
}
