/*
 * Passes a track to attachTargetVideo, or null if it is not video.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack

internal suspend fun VideoCallingActivity.attachVideoTrack(track: Track) =
    attachTargetVideo(track as? VideoTrack)
