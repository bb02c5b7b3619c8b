/*
 * Flips the local camera on or off. A NotImplementedError, raised when there is no capturer,
 * becomes a warning log and a toast. The action state is refreshed at once, and the finally block
 * refreshes it again after 200 ms even if another exception escapes.
 */
package cn.telrenix.im.livekit

import android.util.Log
import android.widget.Toast
import com.chat.base.WKBaseApplication

/** Toggles the local camera and shows a toast when no camera capturer is available. */
private suspend fun LiveVideoReceivingActivity.checkCameraAvailability() {
        // With no local participant, nothing is toggled or synced.
        val participant = localParticipant ?: return
        try {
            try {
                participant.setCameraEnabled(!participant.isCameraEnabled)
            } catch (e: NotImplementedError) {
                Log.w("CameraAvailability", "Camera capturer unavailable", e)
                WKBaseApplication.getInstance().application?.let {
                    Toast.makeText(it, "摄像头暂不可用，请检查权限或使用语音通话", Toast.LENGTH_LONG).show()
                }
            }
            syncActionStatus()
        } finally {
            syncActionStatusLater(200L)
        }
    }
