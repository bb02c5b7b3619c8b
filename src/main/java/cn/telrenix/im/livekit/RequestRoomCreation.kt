/*
 * Starts an outgoing call: it plays the ringtone and asks LiveKitModel to create a room for the
 * channel and invitees. When the response carries a token, the room config and name are stored,
 * events are collected and the room is connected. Without a token the call exits and the server
 * message is toasted. A 70-second wait then ends the call if no remote participant has joined and
 * exit has not begun.
 */
package cn.telrenix.im.livekit

import androidx.lifecycle.lifecycleScope
import cn.telrenix.im.livekit.services.CreateRoomRes
import cn.telrenix.im.livekit.services.LiveKitModel
import com.chat.base.utils.WKLogUtils
import com.chat.base.utils.WKToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun LiveVideoCallingActivity.requestRoomCreation() {
    GGVideoApplication.getInstance().playRinging()
    LiveKitModel.getInstance().createRoom(
        channelId,
        channelType,
        callType,
        inviteUIDs,
        object : LiveKitModel.iRoomCreateListener {
            override fun onResult(code: Int, msg: String?, res: CreateRoomRes?) {
                // A null response and a response without a token are treated the same way.
                if (res?.token == null) {
                    exitCalling()
                    WKToastUtils.getInstance().showToast(msg)
                    return
                }
                LiveKitManagerV2.getInstance().setRoomConfig(res)
                LiveKitManagerV2.getInstance().roomName = res.room_name
                collectEvents()
                connect2Room()
                // End the call if nobody has joined once the invite times out
                lifecycleScope.launch {
                    // Runs in lifecycleScope, so the wait is cancelled if the activity's lifecycle
                    // is destroyed first.
                    delay(70_000)
                    if (!hasRemoteParticipantJoined && !isExiting) {
                        WKLogUtils.d("LiveVideoCallingActivity invite timed out")
                        exitCalling()
                    }
                }
            }
        }
    )
}
