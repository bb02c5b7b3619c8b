/*
 * Builds a cold flow that, on each collection, collects the track-list flow and re-emits every
 * list in order, paired with the same local participant and without buffering.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*
* 将上游发射的轨道列表与本地参与者配对后再发射
* */
fun initMineParticipantFlow(
    tracksFlow: Flow<List<Pair<TrackPublication, Track>>>,
    localParticipant: LocalParticipant
): Flow<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>> =
    object : Flow<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>> {
        override suspend fun collect(collector: FlowCollector<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>>) {
            tracksFlow.collect(object : FlowCollector<List<Pair<TrackPublication, Track>>> {
                override suspend fun emit(value: List<Pair<TrackPublication, Track>>) {
                    // Upstream suspends until the downstream emit returns, and the participant
                    // captured at creation is reused for every list.
                    collector.emit(localParticipant to value)
                }
            })
        }
    }
