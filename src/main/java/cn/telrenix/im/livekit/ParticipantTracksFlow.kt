/*
 * Wraps a flow of publication lists so that each list reaches the collector paired with one fixed
 * local participant. The flow is cold: nothing runs until collect is called, and emissions are
 * forwarded one by one in source order.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

internal class ParticipantTracksFlow(
    private val source: Flow<List<Pair<TrackPublication, Track>>>,
    private val participant: LocalParticipant,
) : Flow<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>> {

    override suspend fun collect(collector: FlowCollector<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>>) {
        source.collect { publications ->
            collector.emit(participant to publications)
        }
    }
}
