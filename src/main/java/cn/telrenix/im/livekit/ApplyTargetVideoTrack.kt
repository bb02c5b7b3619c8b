/*
 * Moves the activity's target renderer from the previous target track onto the given track, clears
 * any stale image and shows the view.
 */
package cn.telrenix.im.livekit

import android.view.View
import io.livekit.android.room.track.VideoTrack

internal class ApplyTargetVideoTrack(
    private val activity: LiveVideoCallingActivity,
) : suspend (VideoTrack) -> Unit {
    override suspend fun invoke(track: VideoTrack) {
        // The old track is detached before the field is overwritten, because afterwards it can no
        // longer be reached.
        activity.targetVideoTrack?.removeRenderer(activity.wkVBinding.targetRender)
        activity.targetVideoTrack = track
        activity.wkVBinding.targetRender.clearImage()
        track.removeRenderer(activity.wkVBinding.targetRender)
        track.addRenderer(activity.wkVBinding.targetRender)
        activity.wkVBinding.targetRender.visibility = View.VISIBLE
    }
}
