/*
 * Retries publishing the microphone in the given room. The result is recorded and reported only if
 * that room and operation id are still current.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

internal suspend fun LiveVideoReceivingActivity.runPeerMicrophoneRepair(
    observedRoom: Room,
    operationId: Long,
) {
    val observedLocalParticipant = observedRoom.localParticipant
    // Both permission and device steps just call setMicrophoneEnabled(true). Success is read from
    // isMicrophoneEnabled.
    val result = microphonePublishRetrier.repair(
        requestPermission = { observedLocalParticipant.setMicrophoneEnabled(true) },
        enableDevice = { observedLocalParticipant.setMicrophoneEnabled(true) },
        isActuallyPublished = { observedLocalParticipant.isMicrophoneEnabled },
        shouldContinue = { shouldRepairMicrophone(observedRoom, operationId) },
    )
    // A result from an older room or a replaced operation is dropped without reporting.
    if (!isCurrentRoom(observedRoom) || audioRepairSession.microphoneOperationId != operationId) return

    // SUPERSEDED keeps the failed flag, FAILED sets it, and PUBLISHED clears it.
    if (result != MicrophonePublishResult.SUPERSEDED) {
        audioRepairSession.setMicrophoneOperationFailed(result == MicrophonePublishResult.FAILED)
    }
    RtcDiagnostics.report(
        applicationContext,
        LiveKitManagerV2.getInstance().roomName,
        if (result == MicrophonePublishResult.PUBLISHED) "peer_microphone_repair_completed"
        else "peer_microphone_repair_failed",
        "connected",
        result.name.lowercase(),
    )
    syncActionStatusLater(200L)
}
