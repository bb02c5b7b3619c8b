/*
 * Tags each list of publications with one fixed remote participant, producing the paired input
 * used for video selection.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The participant is captured once, so every emitted pair refers to the same participant object.
 */
internal fun Flow<List<Pair<TrackPublication, Track?>>>.mapRemoteTrackPubs(
        targetParticipant: RemoteParticipant
): Flow<Pair<RemoteParticipant, List<Pair<TrackPublication, Track?>>>> =
        map { targetParticipant to it }
