/*
 * Sets the own render's visibility from a mute flag and raises it above its siblings.
 */
package cn.telrenix.im.livekit

import android.view.View
import com.chat.base.utils.WKLogUtils

fun initMineMuteRender(b: Boolean?, activity: VideoCallingActivity) {
    WKLogUtils.d("dev - localParticipant videoTrackPubFlow --- $b")
    // Only true hides the render, so null shows it just as false does.
    activity.mineRender.visibility = if (b != true) View.VISIBLE else View.INVISIBLE
    activity.mineRender.bringToFront()
}
