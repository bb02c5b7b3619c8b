/*
 * Flips the camera state, then refreshes the camera icon and label from whatever state the
 * participant reports afterwards.
 */
package cn.telrenix.im.livekit

import android.util.Log
import android.widget.Toast
import com.chat.base.WKBaseApplication
import io.livekit.android.room.participant.LocalParticipant

internal suspend fun VideoWaitingActivity.toggleCamera(localParticipant: LocalParticipant) {
    try {
        localParticipant.setCameraEnabled(!localParticipant.isCameraEnabled)
    } catch (e: NotImplementedError) {
        Log.w("CameraAvailability", "Camera capturer unavailable", e)
        WKBaseApplication.getInstance().application?.let { app ->
            Toast.makeText(
                app,
                "摄像头暂不可用，请检查权限或使用语音通话",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
    ivCameraStatus.isSelected = !localParticipant.isCameraEnabled
    if (localParticipant.isCameraEnabled) {
        tvCameraStatus.text = "摄像头已开"
    } else {
        tvCameraStatus.text = "摄像头已关"
    }
}
