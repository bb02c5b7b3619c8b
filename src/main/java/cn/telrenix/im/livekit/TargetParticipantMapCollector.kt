/*
 * Pairs each emitted track list with the activity's current target participant before passing it
 * downstream.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

import kotlinx.coroutines.flow.FlowCollector

class TargetParticipantMapCollector(private val unsafeFlow: FlowCollector<Pair<Participant?, List<Pair<TrackPublication, Track>>>>, private val activity: LiveVideoCallingActivity) : FlowCollector<List<Pair<TrackPublication, Track>>> {
    override suspend fun emit(value: List<Pair<TrackPublication, Track>>) {
        // The participant is read at each emit, so it is whoever is targeted when that list
        // arrives.
        unsafeFlow.emit(activity.targetParticipant to value)
    }
}
