/*
 * Chooses which remote publication to display, and re-chooses on every update of the participant
 * and its publication list. transformLatest drops an in-flight selection when a newer update
 * arrives.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal fun Flow<Pair<RemoteParticipant, List<Pair<TrackPublication, Track?>>>>.flatMapRemoteTracks(): Flow<TrackPublication?> =
        transformLatest { initRemoteFlatMapLatest1(it) }

/**
 * Reads sources from the participant, but the final fallback reads the paired list instead.
 */
private suspend fun FlowCollector<TrackPublication?>.initRemoteFlatMapLatest1(it: Pair<RemoteParticipant, List<Pair<TrackPublication, Track?>>>) {
            // Screen share first, then camera, then any published video track.
            var targetVideoTrackPublication: TrackPublication? =
                    it.first.getTrackPublication(Track.Source.SCREEN_SHARE)
            if (targetVideoTrackPublication == null) targetVideoTrackPublication = it.first.getTrackPublication(Track.Source.CAMERA)
            // This takes the first entry of the list, whatever its source; an empty list leaves
            // the result null.
            if (targetVideoTrackPublication == null) targetVideoTrackPublication = it.second.firstOrNull()?.first
            // Exactly one value is emitted per update. For example, with no screen share but a
            // camera publication, the camera publication is emitted.
            emitAll(flowOf(targetVideoTrackPublication))
        }
