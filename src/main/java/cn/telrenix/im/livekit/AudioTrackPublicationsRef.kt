/*
 * Exposes the local participant's audio publications as a flow, in which each emitted list is
 * paired with that same participant through ParticipantTracksFlow.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow

internal val LocalParticipant.audioTrackPublicationsRef:
    Flow<Pair<LocalParticipant, List<Pair<TrackPublication, Track>>>>
    get() = ParticipantTracksFlow(this::audioTrackPublications.flow, this)
