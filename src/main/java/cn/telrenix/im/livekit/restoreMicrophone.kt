/*
 * Passes back the Boolean result from the SDK's setMicrophoneEnabled call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant

// 关闭麦克风
private suspend fun restoreMicrophone(
    participant: LocalParticipant,
): Boolean {
    return participant.setMicrophoneEnabled(false)
}
