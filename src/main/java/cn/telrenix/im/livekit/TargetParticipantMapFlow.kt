/*
 * Wraps a flow of track lists and pairs each list with the activity's target participant, like a
 * map operator.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TargetParticipantMapFlow(private val unsafeTransformFlow: Flow<List<Pair<TrackPublication, Track>>>, private val activity: LiveVideoCallingActivity) : Flow<Pair<Participant?, List<Pair<TrackPublication, Track>>>> {
    override suspend fun collect(collector: FlowCollector<Pair<Participant?, List<Pair<TrackPublication, Track>>>>) {
        // Every collect call collects upstream again with a new wrapper, so collectors share no
        // state.
        unsafeTransformFlow.collect(TargetParticipantMapCollector(collector, activity))
    }
}
