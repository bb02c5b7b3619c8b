/*
 * Prepares local media for a call. For callType 1 it attaches a camera track to the main renderer,
 * reusing the participant's existing track or creating a new one. Every call type then selects the
 * preferred audio output and syncs the action status. Exceptions are printed and swallowed, so a
 * failing step skips the ones after it.
 */
package cn.telrenix.im.livekit

import android.util.Log
import android.widget.Toast
import com.chat.base.WKBaseApplication
import io.livekit.android.room.track.LocalVideoTrack

fun LiveVideoCallingActivity.setupCallMedia() {
    try {
        if (callType == 1) {
            room?.initVideoRenderer(wkVBinding.targetRender)
            val existingVideoTrack = localParticipant?.let { LiveKitManagerV2.getInstance().getVideoTrack(it) }
            mineVideoTrack = (existingVideoTrack as LocalVideoTrack?) ?: try {
                localParticipant?.getOrCreateDefaultVideoTrack()
            } catch (error: NotImplementedError) {
                Log.w("CameraAvailability", "Camera capturer unavailable", error)
                WKBaseApplication.getInstance().application?.let {
                    Toast.makeText(it, "摄像头暂不可用，请检查权限或使用语音通话", Toast.LENGTH_LONG).show()
                }
                null
            }
            // A freshly created track has to be started; an existing one is already capturing
            if (existingVideoTrack == null) {
                mineVideoTrack?.startCapture()
            }
            // With a null track no renderer is attached, so the call goes on without local video.
            mineVideoTrack?.addRenderer(wkVBinding.targetRender)
            callAudioRouter.selectPreferredOutput()
            syncActionStatus()
        } else {
            callAudioRouter.selectPreferredOutput()
            syncActionStatus()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
