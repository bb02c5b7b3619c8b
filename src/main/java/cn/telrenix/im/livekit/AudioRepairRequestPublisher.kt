/*
 * Sends a reliable audio-repair request on a fixed data topic when the room has exactly one remote
 * peer.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import io.livekit.android.room.track.DataPublishReliability

internal suspend fun publishAudioRepairRequest(
    expectedRoom: Room,
    activity: LiveVideoCallingActivity,
) {
    // Short-circuiting means the request budget is only drawn from once the one-peer check passes.
    if (expectedRoom.remoteParticipants.size != 1 ||
        !activity.getAudioRepairSession().requestBudget.tryAcquire()
    ) return
    expectedRoom.localParticipant.publishData(
        data = CallAudioRepairProtocol.requestPayload,
        reliability = DataPublishReliability.RELIABLE,
        topic = "changji.call.audio-repair.v1",
    )
}
