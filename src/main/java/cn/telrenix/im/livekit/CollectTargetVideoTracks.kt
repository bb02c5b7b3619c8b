/*
 * Passes each track from the flow to setupTargetVideoIfNeeded with the target render view;
 * collectLatest cancels a setup still running when a newer track arrives.
 */
package cn.telrenix.im.livekit

import cn.telrenix.im.livekit.databinding.ActLiveVideoReceivingBinding
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

// 收集对方视频轨道变化
suspend fun LiveVideoReceivingActivity.collectTargetVideoTracks(videoTrackFlow: Flow<Track?>) {
    videoTrackFlow.collectLatest { t ->
        val videoTrack = t as? VideoTrack
        val binding = wkVBinding as ActLiveVideoReceivingBinding
        setupTargetVideoIfNeeded(videoTrack, binding.targetRender)
    }
}
