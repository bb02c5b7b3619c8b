/*
 * Recovers a call's audio in two stages. If peer repair is asked for and the room is connected, it
 * first tries an in-place repair, and stops when audio is ready or a newer room has replaced this
 * one. Otherwise it waits inside a recovery window for a validated network and replaces the whole
 * room, counting each attempt against the shared budget. A successful replacement returns, and
 * when the window or budget runs out on a still-current room it reports and hangs up.
 * budget.finish runs in finally, so callers must already have begun the budget.
 */
package cn.telrenix.im.livekit

import android.os.SystemClock
import android.view.View
import cn.telrenix.im.livekit.databinding.ActLiveVideoCallingBinding
import com.chat.base.utils.WKToastUtils
import io.livekit.android.room.Room
import kotlinx.coroutines.delay

internal suspend fun LiveVideoCallingActivity.recoverAudioTransport(
    repairPeer: Boolean,
    expectedRoom: Room,
    manager: LiveKitManagerV2,
    budget: CallRecoveryBudget,
) {
    try {
        if (repairPeer && expectedRoom.state == Room.State.CONNECTED) {
            val result = recoverPeerAudio(
                repair = { isCurrentRoom(expectedRoom) && clearAndPublishAudio(expectedRoom) },
                isAudioReady = { isCurrentRoom(expectedRoom) && isActiveAudioRoomReady(expectedRoom) },
                isSuperseded = { manager.activeRoom !== expectedRoom },
                finish = {},
                timeoutMs = manager.stabilityPolicy.peerRepairTimeoutMs,
            )
            // Any other repair result falls through to full room replacement.
            if (result == PeerAudioRecoveryResult.AUDIO_READY ||
                result == PeerAudioRecoveryResult.SUPERSEDED
            ) {
                return
            }
        }

        var room = expectedRoom
        // Captured once at the start; only a room that was disconnected then is left to reconnect
        // by itself.
        val shouldMonitorRemoteAudio = room.state != Room.State.CONNECTED
        val recoveryWindow = CallRecoveryWindow(SystemClock.elapsedRealtime())
        var localAudioReady = false
        RtcDiagnostics.report(
            applicationContext,
            manager.roomName,
            "media_recovery_wait_network",
            "reconnecting",
        )
        while (isCurrentRoom(room)) {
            // Only a room that was disconnected at the start gets its audio restored here.
            if (shouldMonitorRemoteAudio && room === expectedRoom && room.state == Room.State.CONNECTED) {
                restoreAudioAfterReconnect()
                monitorRemoteAudio()
                return
            }

            val now = SystemClock.elapsedRealtime()
            when (
                recoveryWindow.action(
                    validatedNetwork = hasValidatedCallNetwork(applicationContext),
                    nowMs = now,
                )
            ) {
                // Without a validated network the loop polls every 250 ms; once the window expires
                // it leaves for the exhausted path.
                RecoveryNetworkAction.WAIT -> delay(250L)
                RecoveryNetworkAction.EXPIRED -> break
                else -> {
                    // Each replacement uses one attempt from the budget; with none left the loop
                    // ends.
                    if (!budget.nextAttempt()) break
                    recoveryWindow.attemptStarted(now)
                    (wkVBinding as ActLiveVideoCallingBinding).tvTargetStatus.visibility = View.VISIBLE
                    (wkVBinding as ActLiveVideoCallingBinding).tvTargetStatus.text = "语音连接正在恢复…"
                    RtcDiagnostics.report(
                        applicationContext,
                        manager.roomName,
                        "media_recovery_attempt",
                        "reconnecting",
                        detail = "attempt=" + budget.used,
                    )
                    val remainingMs = recoveryWindow.remainingMs(SystemClock.elapsedRealtime())
                    if (remainingMs == 0L) break
                    // The connect timeout is capped by the time left in the window; for example, a
                    // 10000 ms timeout with 4000 ms left uses 4000 ms.
                    localAudioReady = replaceAudioRoom(
                        room,
                        minOf(manager.stabilityPolicy.connectTimeoutMs, remainingMs),
                    )
                    if (localAudioReady) return
                    // A failed attempt goes on with whatever room is now current, which may be a
                    // replacement, and stops if there is none.
                    room = this.room ?: return
                }
            }
        }
        // The call is ended only when this room is still current, so a replaced or exiting call
        // does not hang up twice.
        if (isCurrentRoom(room)) {
            RtcDiagnostics.report(
                applicationContext,
                manager.roomName,
                "media_recovery_exhausted",
                "disconnected",
            )
            WKToastUtils.getInstance().showToast("通话连接未能恢复，请稍后再试")
            exitCalling()
        }
    } finally {
        budget.finish()
    }
}
