/*
 * Adapts a collector of pairs into a collector of track lists, pairing each list with the
 * participant held in a shared ref.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class TargetParticipantCollector(
    private val collector: FlowCollector<Pair<RemoteParticipant?, List<Pair<TrackPublication, Track>>>>,
    private val targetParticipant: Ref.ObjectRef<RemoteParticipant?>
) : FlowCollector<List<Pair<TrackPublication, Track>>> {
    override suspend fun emit(value: List<Pair<TrackPublication, Track>>) {
        // The ref is read on every emit, so each pair carries the current participant, which may
        // be null.
        collector.emit(Pair(targetParticipant.element, value))
    }

}
