/*
 * Flips the local camera on or off, showing a toast when no capturer exists, then schedules an
 * action-status refresh 200 ms later.
 */
package cn.telrenix.im.livekit

import android.util.Log
import android.widget.Toast

import com.chat.base.WKBaseApplication

internal suspend fun LiveVideoCallingActivity.toggleCamera() {
    // Returning here skips the finally block, so no status refresh is scheduled.
    val l = localParticipant ?: return
    try {
        l.setCameraEnabled(!l.isCameraEnabled())
    } catch (e: NotImplementedError) {
        // No camera capturer is available on this device
        Log.w("CameraAvailability", "Camera capturer unavailable", e)
        WKBaseApplication.getInstance().application
            ?.let { Toast.makeText(it, "摄像头暂不可用，请检查权限或使用语音通话", Toast.LENGTH_LONG).show() }
    } finally {
        syncActionStatusLater(200L)
    }
}
