/*
 * Waits 100 ms, then restores audio readiness or the video call.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.delay

private suspend fun LiveVideoCallingActivity.restoreAfterDelay() {
    delay(100)
    restoreAudioReadinessOrVideoCall()
}
