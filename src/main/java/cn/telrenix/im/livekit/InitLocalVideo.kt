/*
 * Gets a local camera track by reusing the one the manager already holds or by creating and
 * starting a new one. It then publishes the track, binds audio routing and syncs the action
 * status.
 */
package cn.telrenix.im.livekit

import android.util.Log
import android.widget.Toast
import com.chat.base.WKBaseApplication
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.LocalVideoTrack

suspend fun LiveVideoReceivingActivity.initLocalVideo(
    lp: LocalParticipant,
    needPub: Boolean = true
) {
    try {
        var t = LiveKitManagerV2.getInstance().getVideoTrack(lp)
        if (t == null) {
            // If the camera capturer cannot be created, mineVideoTrack becomes null and the
            // function returns below without publishing.
            mineVideoTrack = try {
                lp.createVideoTrack()
            } catch (e: NotImplementedError) {
                // 摄像头采集器不可用
                Log.w("CameraAvailability", "Camera capturer unavailable", e)
                val app = WKBaseApplication.getInstance().application
                if (app != null) {
                    Toast.makeText(app, "摄像头暂不可用，请检查权限或使用语音通话", Toast.LENGTH_LONG).show()
                }
                null
            }
            mineVideoTrack?.startCapture()     // 这里会立即打开摄像头
        } else {
            mineVideoTrack = t as LocalVideoTrack
        }
        // When needPub is false or there is no track, the function returns here, so audio binding
        // and the status sync run only after a publish.
        if (mineVideoTrack != null && needPub) {
            lp.publishVideoTrack(mineVideoTrack!!)
        } else {
            // 未发布本地视频时不绑定音频路由
            return
        }
    } catch (e: Exception) {
        // A failure in lookup, capture or publish is logged and skips the audio steps.
        e.printStackTrace()
        return
    }
    try {
        callAudioRouter.bind(room)
        callAudioRouter.selectPreferredOutput()
        // 初始化后同步一次状态
        syncActionStatus()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
