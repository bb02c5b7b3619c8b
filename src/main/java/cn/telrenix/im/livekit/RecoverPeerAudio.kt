package cn.telrenix.im.livekit

import kotlinx.coroutines.delay

// Asks the peer to republish its audio, polls for readiness, and replaces the room as a last resort.
internal suspend fun recoverPeerAudio(
    sendRepair: suspend () -> Unit,
    shouldContinue: () -> Boolean,
    isReady: () -> Boolean,
    replaceRoom: suspend () -> Boolean,
    wait: suspend (Long) -> Unit = { delay(it) },
    sendTimeoutMs: Long = 1_000
): PeerAudioRecoveryResult {
    // Checked before sending so a superseded recovery never asks the peer to republish.
    if (!shouldContinue()) return PeerAudioRecoveryResult.SUPERSEDED
    sendPeerRepairBestEffort(timeoutMs = sendTimeoutMs, send = sendRepair)
    // Sixteen readiness checks with fifteen 100 ms waits between them, about 1.5 s; no wait
    // follows the last check.
    repeat(16) { attempt ->
        if (!shouldContinue()) return PeerAudioRecoveryResult.SUPERSEDED
        if (isReady()) return PeerAudioRecoveryResult.AUDIO_READY
        if (attempt < 15) wait(100)
    }
    // Room replacement is the costliest step, so it is skipped if another recovery took over
    // during polling.
    if (!shouldContinue()) return PeerAudioRecoveryResult.SUPERSEDED
    return if (replaceRoom()) PeerAudioRecoveryResult.ROOM_REPLACED else PeerAudioRecoveryResult.FAILED
}
