/*
 * Inverts the local camera, then refreshes the icon, preview visibility and label from the
 * participant's actual state, so the views match what was applied even if switching fails.
 */
package cn.telrenix.im.livekit

import android.view.View
import com.chat.base.WKBaseApplication

private suspend fun VideoCallingActivity.toggleCamera() {
    try {
        // 直接反转当前状态
        val newCameraState = !localParticipant.isCameraEnabled
        localParticipant.setCameraEnabled(newCameraState)
    } catch (e: NotImplementedError) {
        android.util.Log.w("CameraAvailability", "Camera capturer unavailable", e)
        WKBaseApplication.getInstance().application?.let { app ->
            android.widget.Toast.makeText(
                app,
                "摄像头暂不可用，请检查权限或使用语音通话",
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }

    // The icon is selected when the camera is off.
    ivCameraStatus.isSelected = !localParticipant.isCameraEnabled
    mineRender.visibility = if (localParticipant.isCameraEnabled) View.VISIBLE else View.GONE
    tvCameraStatus.text = if (localParticipant.isCameraEnabled) "摄像头已开" else "摄像头已关"
}
