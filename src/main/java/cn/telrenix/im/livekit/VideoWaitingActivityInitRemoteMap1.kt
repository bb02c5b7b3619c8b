package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.jvm.internal.Ref

/**
 * Reads targetParticipant.element at each emission, so reassigning the ref changes which
 * participant later pairs carry.
 */
private fun Flow<List<Pair<TrackPublication, Track?>>>.initRemoteMap1(
        targetParticipant: Ref.ObjectRef<RemoteParticipant>
): Flow<Pair<RemoteParticipant, List<Pair<TrackPublication, Track?>>>> =
        map { targetParticipant.element to it }
