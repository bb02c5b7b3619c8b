/*
 * Attaches each emitted track to the activity's own video view.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

suspend fun initMineVideoCollect(videoTrackFlow: Flow<Track?>, activity: VideoCallingActivity) {
    // collectLatest cancels an unfinished attach when a newer track arrives, and null or non-video
    // tracks are passed on as null.
    videoTrackFlow.collectLatest { track ->
        activity.attachMineVideo(track as? VideoTrack)
    }
}
