/*
 * Wraps the track-list flow in a cold flow that pairs each list with the ref's current
 * participant.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.jvm.internal.Ref

/**
 * Upstream collection starts only when the returned flow is collected, and each collector runs its
 * own.
 */
internal fun VideoCallingActivity.withTargetParticipant(participantTracksPairFlow: Flow<List<Pair<TrackPublication, Track>>>, targetParticipantRef: Ref.ObjectRef<RemoteParticipant>) =
    flow<Pair<RemoteParticipant, List<Pair<TrackPublication, Track>>>> { participantTracksPairFlow.collect(targetParticipantPairCollector(this, targetParticipantRef)) }
