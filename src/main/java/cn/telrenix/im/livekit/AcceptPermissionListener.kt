/*
 * Handles the permission prompt for an incoming call. Only a granted result starts acceptance, and
 * AcceptRoomListener receives the server's answer.
 */
package cn.telrenix.im.livekit

import cn.telrenix.im.livekit.services.LiveKitModel
import com.chat.base.utils.WKPermissions

internal class AcceptPermissionListener(
    private val activity: LiveVideoReceivingActivity,
) : WKPermissions.IPermissionResult {
    override fun onResult(result: Boolean) {
        // A denied permission does nothing here, so ringing goes on.
        if (result) {
            activity.setHasAccept(true)
            // Cancelled before the accept request is sent, so the timeout job no longer runs.
            activity.incomingTimeoutJob?.cancel()
            GGVideoApplication.getInstance().stopRinging()
            LiveKitModel
                .getInstance()
                .videoCallAccept(activity.roomName, AcceptRoomListener(activity))
        }
    }

    override fun clickResult(isCancel: Boolean) = Unit
}
