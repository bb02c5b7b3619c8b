/*
 * Wraps a flow of track lists so that each list reaches the collector paired with the participant
 * in a shared ref. The ref is read per emission, not fixed when the flow is built.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TargetParticipantFlow(
    private val source: Flow<List<Pair<TrackPublication, Track>>>,
    private val targetParticipant: Ref.ObjectRef<RemoteParticipant?>
) : Flow<Pair<RemoteParticipant?, List<Pair<TrackPublication, Track>>>> {
    override suspend fun collect(collector: FlowCollector<Pair<RemoteParticipant?, List<Pair<TrackPublication, Track>>>>) {
        // Each collect call subscribes to source again.
        source.collect(TargetParticipantCollector(collector, targetParticipant))
    }

}
