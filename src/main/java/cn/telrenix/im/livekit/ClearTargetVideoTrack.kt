/*
 * Detaches the target renderer from the given track and clears its image, leaving visibility and
 * the stored target untouched.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.VideoTrack

internal class ClearTargetVideoTrack(
    private val activity: LiveVideoCallingActivity,
) : suspend (VideoTrack) -> Unit {
    override suspend fun invoke(track: VideoTrack) {
        track.removeRenderer(activity.wkVBinding.targetRender)
        activity.wkVBinding.targetRender.clearImage()
    }
}
