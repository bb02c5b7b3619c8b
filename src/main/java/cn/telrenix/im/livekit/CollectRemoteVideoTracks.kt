/*
 * Attaches each remote video track; collectLatest cancels an unfinished attach when a newer track
 * comes.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun VideoCallingActivity.collectRemoteVideoTracks(videoTrackFlow: Flow<Track>) =
    videoTrackFlow.collectLatest(this::attachVideoTrack)
