/*
 * Tracks the muted state of whichever publication was emitted last, and mirrors it onto the remote
 * render view.
 */
package cn.telrenix.im.livekit

import android.view.View
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun VideoCallingActivity.collectRemoteTargetVisibility(videoTrackPubFlow: Flow<TrackPublication?>) {
    val targetTrackPubFlow = videoTrackPubFlow.flatMapLatestOrNull { pub ->
        pub::muted.flow
    }
    targetTrackPubFlow.collectLatest { muted ->
        targetRender.visibility = if (muted == true) View.INVISIBLE else View.VISIBLE
    }
}
