/*
 * Recovers call audio in two stages. If asked to repair the peer and the room is connected, it
 * first hands lambdas to recoverPeerAudio, which can send a repair request over the data channel.
 * When that gives anything other than AUDIO_READY or SUPERSEDED, a loop waits for a validated
 * network and replaces the room, limited by a CallRecoveryWindow and the shared
 * CallRecoveryBudget. The job ends by restoring audio, returning after a successful replacement,
 * quitting once it no longer owns the activity's current room, or reporting exhaustion and exiting
 * the call; budget.finish runs on every exit path.
 */
package cn.telrenix.im.livekit

import android.os.SystemClock
import android.view.View

import com.chat.base.utils.WKToastUtils

import io.livekit.android.room.Room
import io.livekit.android.room.track.AudioTrack
import io.livekit.android.room.track.DataPublishReliability

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AudioTransportRecoveryJob(
    private val repairPeer: Boolean,
    private val expectedRoom: Room,
    private val manager: LiveKitManagerV2,
    private val activity: LiveVideoReceivingActivity,
    private val budget: CallRecoveryBudget,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            if (repairPeer && expectedRoom.state == Room.State.CONNECTED) {
                // Readiness needs exactly one remote participant, because singleOrNull yields null
                // for zero or several. A missing publication counts as unmuted, because the check
                // is `!= true`. playbackReady is always false. A repair request is published only
                // when one peer exists and the session's request budget grants a token.
                val result = recoverPeerAudio(
                    remoteAudioReady = {
                        val participant = expectedRoom.remoteParticipants.values.singleOrNull()
                        participant
                            ?.let(manager::getAudioPublication)
                            ?.let { it.subscribed && it.track is AudioTrack } == true
                    },
                    transportAvailable = {
                        activity.isCurrentRoom(expectedRoom) &&
                            expectedRoom.state == Room.State.CONNECTED &&
                            expectedRoom.remoteParticipants.size == 1 &&
                            !manager.callMediaReadinessPolicy.isPeerMuted() &&
                            manager.getAudioPublication(expectedRoom.remoteParticipants.values.first())?.muted != true
                    },
                    playbackReady = { false },
                    requestRepair = {
                        if (expectedRoom.remoteParticipants.size == 1 &&
                            activity.audioRepairSession.requestBudget.tryAcquire()
                        ) {
                            expectedRoom.localParticipant.publishData(
                                CallAudioRepairProtocol.requestPayload,
                                DataPublishReliability.RELIABLE,
                                "changji.call.audio-repair.v1",
                            )
                        }
                    },
                    timeoutMillis = manager.stabilityPolicy.peerRepairTimeoutMs,
                )
                // Any other result falls through to room replacement.
                if (result == PeerAudioRecoveryResult.AUDIO_READY || result == PeerAudioRecoveryResult.SUPERSEDED) return
            }

            var room = expectedRoom
            // Captured before the loop so it can tell when the original room reconnects on its
            // own; if the room was connected at the start, that shortcut never fires.
            val hadDisconnect = expectedRoom.state != Room.State.CONNECTED
            val window = CallRecoveryWindow(SystemClock.elapsedRealtime())
            RtcDiagnostics.report(
                activity.applicationContext,
                manager.roomName,
                "media_recovery_wait_network",
                "reconnecting",
            )
            // Wait for a validated network, then replace the room until the budget or the window runs out.
            while (true) {
                // A room that is no longer current ends the loop, and the check below then skips
                // the exhaustion report and the exit.
                if (!activity.isCurrentRoom(room)) break
                if (hadDisconnect && room === expectedRoom && room.state == Room.State.CONNECTED) {
                    activity.restoreAudioAfterReconnect()
                    activity.monitorRemoteAudio()
                    return
                }
                val now = SystemClock.elapsedRealtime()
                // WAIT polls again every 250 ms, EXPIRED stops, and any other action goes on to an
                // attempt.
                when (window.action(hasValidatedCallNetwork(activity.applicationContext), now)) {
                    RecoveryNetworkAction.WAIT -> {
                        delay(250)
                        continue
                    }
                    RecoveryNetworkAction.EXPIRED -> break
                    else -> Unit
                }
                if (!budget.nextAttempt()) break

                window.attemptStarted(now)
                activity.wkVBinding.tvTargetStatus.visibility = View.VISIBLE
                activity.wkVBinding.tvTargetStatus.text = "语音连接正在恢复…"
                // Read after nextAttempt, so it reflects the attempt just taken.
                val attemptNumber = budget.used
                RtcDiagnostics.report(
                    activity.applicationContext,
                    manager.roomName,
                    "media_recovery_attempt",
                    "reconnecting",
                    detail = "attempt=$attemptNumber",
                )
                // Recomputed after reporting; the connect timeout is capped by it, e.g. a 10000 ms
                // policy with 4000 ms left passes 4000.
                val remainingMs = window.remainingMs(SystemClock.elapsedRealtime())
                if (remainingMs == 0L) break
                val replacement = activity.replaceAudioRoom(
                    room,
                    minOf(manager.stabilityPolicy.connectTimeoutMs, remainingMs),
                )
                if (replacement) return
                // After a failed replacement, continue with whatever room the activity now holds;
                // with none, stop quietly.
                room = activity.room ?: return
            }
            if (activity.isCurrentRoom(room)) {
                RtcDiagnostics.report(
                    activity.applicationContext,
                    manager.roomName,
                    "media_recovery_exhausted",
                    "disconnected",
                )
                WKToastUtils.getInstance().showToast("通话连接未能恢复，请稍后再试")
                activity.exitCalling()
            }
        } finally {
            // Also runs on cancellation, e.g. when delay throws.
            budget.finish()
        }
    }
}
