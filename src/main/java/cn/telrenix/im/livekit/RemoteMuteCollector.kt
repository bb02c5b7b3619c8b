package cn.telrenix.im.livekit

import android.view.View
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Observes the publication's mute state, hides the remote renderer while the
 * remote video is muted and keeps the local renderer on top.
 */
internal suspend fun VideoWaitingActivity.collectRemoteVideoB(
    videoTrackPubFlow: Flow<TrackPublication?>,
) {
    // A null publication maps to null, which counts as not muted and shows the remote renderer.
    videoTrackPubFlow.flatMapLatestOrNull { videoTrackPub ->
        videoTrackPub::muted.flow
    }.collectLatest { muted ->
        targetRender.visibility = if (muted == true) View.INVISIBLE else View.VISIBLE
        // Raised after every visibility change so the local renderer stays above the remote one.
        mineRender.bringToFront()
    }
}
