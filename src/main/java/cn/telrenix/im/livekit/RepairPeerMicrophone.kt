/*
 * Runs the microphone publish retrier against one room's local participant, then records the
 * result only if that room and operation id are still current. Any result that gets past that
 * check is reported to diagnostics, and an action-status sync is scheduled.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import java.util.Locale

private suspend fun LiveVideoCallingActivity.repairPeerMicrophone(expectedRoom: Room, operationId: Long) {
    val localParticipant = expectedRoom.localParticipant
    val result = microphonePublishRetrier.repair(
        publishMicrophone = { publishMicrophoneAttempt(localParticipant) },
        unpublishMicrophone = { unpublishMicrophoneAttempt(localParticipant) },
        isPublished = { isMicrophoneEnabled(localParticipant) },
        isCurrent = { isRepairStillCurrent(expectedRoom, operationId) },
    )
    // A different room or a newer operation id means a later repair owns the session, so this
    // result is dropped.
    if (!isCurrentRoom(expectedRoom) || audioRepairSession.microphoneOperationId != operationId) return
    if (result != MicrophonePublishResult.SUPERSEDED) {
        // SUPERSEDED leaves the flag untouched; FAILED passes true and every other result passes
        // false.
        audioRepairSession.setMicrophoneOperationFailed(result == MicrophonePublishResult.FAILED)
    }
    RtcDiagnostics.report(
        applicationContext,
        LiveKitManagerV2.getInstance().roomName,
        if (result == MicrophonePublishResult.PUBLISHED) "peer_microphone_repair_completed" else "peer_microphone_repair_failed",
        "connected",
        result.name.lowercase(Locale.ROOT),
    )
    syncActionStatusLater(200L)
}
