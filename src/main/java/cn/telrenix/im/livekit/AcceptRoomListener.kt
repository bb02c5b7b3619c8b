/*
 * Handles the server's reply to accepting a call. A reply with no token ends the call and shows
 * the server message. A reply with a token is stored and the activity connects to the room.
 */
package cn.telrenix.im.livekit

import cn.telrenix.im.livekit.services.AcceptRes
import cn.telrenix.im.livekit.services.LiveKitModel
import com.chat.base.utils.WKToastUtils

internal class AcceptRoomListener(
    private val activity: LiveVideoReceivingActivity,
) : LiveKitModel.iRoomAcceptListener {
    override fun onResult(
        code: Int,
        msg: String?,
        acceptRes: AcceptRes?,
    ) {
        if (acceptRes?.token == null) {
            GGVideoApplication.getInstance().stopRinging()
            activity.exitCalling()
            WKToastUtils.getInstance().showToast(msg)
        } else {
            // Saved on the shared manager before the activity connects.
            LiveKitManagerV2.getInstance().acceptConfig = acceptRes
            activity.onAccept()
            activity.collectEvents(true)
            activity.connect2Room()
        }
    }
}
