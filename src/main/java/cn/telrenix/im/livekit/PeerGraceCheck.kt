/*
 * Waits 60 seconds after a peer leaves, then lets peerGraceAction decide from both disconnect
 * timestamps and the room's live state. On RECOVERED or END_CALL it resets
 * participantDisconnectedAt to 0 and sends a diagnostics report, and END_CALL also exits the call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PeerGraceCheck(
    private val activity: LiveVideoCallingActivity,
    private val currentRoom: Room,
    private val disconnectedAt: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Give the peer a grace period to come back before deciding what to do.
        delay(60_000)
        // The call is already being torn down, so no decision is taken.
        if (activity.isExiting) {
            return
        }
        // The identity comparison makes the check a no-op if the manager switched to another room
        // during the wait.
        if (LiveKitManagerV2.getInstance().room !== currentRoom) {
            return
        }
        when (
            peerGraceAction(
                disconnectedAt = disconnectedAt,
                participantDisconnectedAt = activity.participantDisconnectedAt,
                localConnected = currentRoom.state == Room.State.CONNECTED,
                hasRemoteParticipants = currentRoom.remoteParticipants.isNotEmpty(),
            )
        ) {
            PeerGraceAction.RECOVERED -> {
                activity.participantDisconnectedAt = 0L
                RtcDiagnostics.report(
                    context = activity.applicationContext,
                    roomName = LiveKitManagerV2.getInstance().roomName,
                    event = "peer_reconnect_grace_cleared",
                    connectionState = "connected",
                )
            }
            PeerGraceAction.END_CALL -> {
                activity.participantDisconnectedAt = 0L
                RtcDiagnostics.report(
                    context = activity.applicationContext,
                    roomName = LiveKitManagerV2.getInstance().roomName,
                    event = "peer_reconnect_timeout",
                    connectionState = "disconnected",
                    reason = "peer_absent_after_grace",
                )
                // This runs last, after the timestamp reset and the report.
                activity.exitCalling()
            }
            else -> Unit
        }
    }
}
