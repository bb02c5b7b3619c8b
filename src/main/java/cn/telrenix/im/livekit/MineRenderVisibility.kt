package cn.telrenix.im.livekit

import android.view.View
import com.chat.base.utils.WKLogUtils

internal fun updateMineRender(activity: VideoWaitingActivity, muted: Boolean?) {
    WKLogUtils.d("guoxc ---initMine videoTrackPubFlow collectLatest-- $muted")
    // Only true hides the view, so null counts as unmuted.
    activity.mineRender.visibility = if (muted == true) View.INVISIBLE else View.VISIBLE
    activity.mineRender.bringToFront()
}
