/*
 * Feeds each emitted track into the target render view; tracks that are null or not video are
 * passed as null.
 */
package cn.telrenix.im.livekit

import cn.telrenix.im.livekit.databinding.ActLiveVideoCallingBinding

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun LiveVideoCallingActivity.collectTargetTracks(videoTrackFlow: Flow<Track?>) {
    // collectLatest cancels setup for a track when a newer one arrives.
    videoTrackFlow.collectLatest {
        setupTargetVideoIfNeeded(
            it as? VideoTrack,
            (wkVBinding as ActLiveVideoCallingBinding).targetRender,
        )
    }
}
