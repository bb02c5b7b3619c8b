package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

private suspend fun VideoWaitingActivity.initRemote2Flow1(videoTrackFlow: Flow<Track?>) {
            videoTrackFlow
                    .collectLatest {
                        // Non-video tracks and null both become null, letting attachTargetVideo
                        // detach the current video.
                        attachTargetVideo(it as? VideoTrack)
                    }
        }
