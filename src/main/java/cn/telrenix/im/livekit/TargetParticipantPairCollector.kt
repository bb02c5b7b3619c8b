/*
 * Builds a collector that tags each published-track list with the participant in the ref and
 * forwards the pair downstream.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * The ref is read on every emission, so a reassigned participant is used from the next list on.
 */
internal fun VideoCallingActivity.targetParticipantPairCollector(
    flowCollector: FlowCollector<Pair<RemoteParticipant, List<Pair<TrackPublication, Track>>>>,
    targetParticipantRef: Ref.ObjectRef<RemoteParticipant>
) = FlowCollector<List<Pair<TrackPublication, Track>>> { trackPublications ->
    flowCollector.emit(targetParticipantRef.element to trackPublications)
}
