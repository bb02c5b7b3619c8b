/*
 * Shows or hides the local video renderer from a publication's muted state and raises it above its
 * sibling views.
 */
package cn.telrenix.im.livekit

import android.view.View
import com.chat.base.utils.WKLogUtils
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal fun updateMineRender(activity: VideoWaitingActivity, muted: Boolean?) {
    WKLogUtils.d("guoxc ---initMine videoTrackPubFlow collectLatest-- $muted")
    // Only an explicit true hides the view, while false and null both show it; INVISIBLE keeps the
    // view's layout space.
    activity.mineRender.visibility = if (muted == true) View.INVISIBLE else View.VISIBLE
    activity.mineRender.bringToFront()
}

/** Hides the local renderer while the local video publication is muted. */
internal suspend fun VideoWaitingActivity.collectMineVideoB(videoTrackPubFlow: Flow<TrackPublication?>) {
    // collectLatest cancels an update still running when a newer muted value arrives.
    videoTrackPubFlow.flatMapLatestOrNull { it::muted.flow }.collectLatest { updateMineRender(this, it) }
}
