/*
 * Adapts the activity's remote first-frame wait into a suspend function of the track, returning
 * its result unchanged.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.VideoTrack

internal class AwaitTargetFirstFrame(
    private val activity: LiveVideoCallingActivity,
) : suspend (VideoTrack) -> Boolean {
    override suspend fun invoke(track: VideoTrack): Boolean =
        activity.awaitFirstRemoteVideoFrame(track)
}
