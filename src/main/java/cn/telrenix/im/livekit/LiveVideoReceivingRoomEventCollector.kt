/*
 * Turns LiveKit room events into actions on the receiving call activity. Each event is checked
 * against the activity's current room first. Events then report diagnostics, start the shared call
 * timer in LiveKitManagerV2, rebind video renderers or restore audio. A peer leaving a non-group
 * call starts a one-minute wait. The coroutine for that wait shares participantDisconnectedAt with
 * the event handlers. It ends the call only if peerGraceAction says so once the wait is over.
 */
package cn.telrenix.im.livekit

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.chat.base.utils.WKLogUtils
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class RoomEventCollector(
    private val activity: LiveVideoReceivingActivity,
    private val currentRoom: Room
) : FlowCollector<RoomEvent> {

    override suspend fun emit(event: RoomEvent) {
        // Events from a room the activity has since replaced are dropped, so a stale room cannot
        // end or change the live call.
        if (!activity.isCurrentRoom(currentRoom)) return
        WKLogUtils.d("rtcdev ----room.events.collect- name :${event::class.java.name}")
        when (event) {
            is RoomEvent.Connected -> {
                RtcDiagnostics.report(activity.applicationContext, activity.roomName, "room_connected", "connected")
                activity.handleRoomConnected(currentRoom)
            }

            is RoomEvent.Reconnecting -> {
                RtcDiagnostics.report(activity.applicationContext, activity.roomName, "room_reconnecting", "reconnecting")
                // Remember the current audio route and speakerphone choice before reconnecting.
                activity.callAudioRouter.captureSelection()
                // Stores the speakerphone choice as the desired state so
                // restoreAudioAfterReconnect can apply it after the reconnect.
                activity.speakerphoneDesiredEnabled = activity.isSpeakerphoneSelected()
            }

            is RoomEvent.Reconnected -> {
                // The disconnect timestamp is cleared only if peers are present after the
                // reconnect; otherwise a pending grace timer keeps running.
                if (currentRoom.remoteParticipants.isNotEmpty()) activity.participantDisconnectedAt = 0L
                RtcDiagnostics.report(activity.applicationContext, activity.roomName, "room_reconnected", "connected")
                activity.restoreAudioAfterReconnect()
                // The video recovery is first marked as backgrounded so that the foreground
                // restore that follows rebuilds video as if the app had returned to the
                // foreground.
                activity.videoForegroundRecovery.onBackground()
                activity.restoreVideoAfterForeground()
            }

            is RoomEvent.TrackMuted -> {
                // Only camera mute changes rebind renderers; microphone or screen-share mutes
                // leave the video views alone.
                if (event.publication.source == Track.Source.CAMERA) activity.rebindForegroundVideoRenderers(currentRoom)
            }

            is RoomEvent.TrackUnmuted -> {
                if (event.publication.source == Track.Source.CAMERA) activity.rebindForegroundVideoRenderers(currentRoom)
            }

            is RoomEvent.TrackSubscribed -> {
                if (event.track is VideoTrack) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }
            }

            is RoomEvent.TrackPublished -> {
                // When the local microphone track is published, the SDK microphone state is
                // brought back in line with the activity's intended state.
                if (event.participant == currentRoom.localParticipant &&
                    event.publication.source == Track.Source.MICROPHONE
                ) {
                    activity.restoreSdkMicrophoneIntent(currentRoom)
                }
                if (event.publication.track is VideoTrack) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }
                val participantSid = event.participant.sid
                val localSid = activity.localParticipant?.sid
                // With no known local sid, every publisher counts as remote, so a track published
                // before the local participant is set still marks a remote join.
                if (if (localSid != null) participantSid != localSid else true) {
                    activity.hasRemoteParticipantJoined = true
                    // A remote track was published; start the call timer if it hasn't started yet.
                    if (!activity.requiresRemoteAudioReadiness() &&
                        LiveKitManagerV2.getInstance().startTimeMillis == 0L
                    ) {
                        LiveKitManagerV2.getInstance().startTimeMillis = System.currentTimeMillis()
                    }
                }
                activity.syncActionStatus()
            }

            is RoomEvent.ParticipantConnected -> {
                activity.hasRemoteParticipantJoined = true
                // A remote participant joined; start the call timer if it hasn't started yet.
                if (!activity.requiresRemoteAudioReadiness() &&
                    LiveKitManagerV2.getInstance().startTimeMillis == 0L
                ) {
                    LiveKitManagerV2.getInstance().startTimeMillis = System.currentTimeMillis()
                }
                activity.participantDisconnectedAt = 0L
                activity.syncActionStatus()
                activity.updateGroupParticipantStatus()
            }

            is RoomEvent.Disconnected -> {
                RtcDiagnostics.report(activity.applicationContext, activity.roomName, "room_disconnected", "disconnected", event.reason.name)
                // While the recovery budget is active, a disconnect does not end the call, which
                // leaves room for recovery.
                if (!LiveKitManagerV2.getInstance().recoveryBudget.isActive()) {
                    activity.exitCalling()
                }
            }

            is RoomEvent.ParticipantDisconnected -> {
                // For channel type 2 only the group status is refreshed. Every other type goes
                // through the one-minute grace path below.
                if (activity.channelType == 2.toByte()) {
                    activity.updateGroupParticipantStatus()
                } else {
                    if (activity.requiresRemoteAudioReadiness()) {
                        LiveKitManagerV2.getInstance().callMediaReadinessPolicy.onPeerDisconnected()
                    }
                    // Wait one minute for the peer to come back before deciding
                    // whether the call has ended.
                    if (activity.participantDisconnectedAt == 0L) {
                        // elapsedRealtime is used so that wall-clock changes cannot skew the
                        // timestamp that is later compared.
                        val disconnectedAt = SystemClock.elapsedRealtime()
                        activity.participantDisconnectedAt = disconnectedAt
                        activity.lifecycleScope.launch {
                            delay(60_000L)
                            // If the call is already exiting, or the manager now holds another
                            // room, this timer does nothing.
                            if (activity.isExiting || LiveKitManagerV2.getInstance().room !== currentRoom) return@launch
                            // Both the timestamp this timer captured and the current one are
                            // passed in, along with the live connection and peer presence, so the
                            // decision reflects what changed during the minute.
                            when (peerGraceAction(
                                disconnectedAt,
                                activity.participantDisconnectedAt,
                                currentRoom.state == Room.State.CONNECTED,
                                currentRoom.remoteParticipants.isNotEmpty()
                            )) {
                                PeerGraceAction.RECOVERED -> {
                                    activity.participantDisconnectedAt = 0L
                                    RtcDiagnostics.report(activity.applicationContext, activity.roomName, "peer_reconnect_grace_cleared", "connected")
                                }
                                PeerGraceAction.END_CALL -> {
                                    activity.participantDisconnectedAt = 0L
                                    RtcDiagnostics.report(
                                        activity.applicationContext,
                                        activity.roomName,
                                        "peer_reconnect_timeout",
                                        "disconnected",
                                        "peer_absent_after_grace"
                                    )
                                    activity.exitCalling()
                                }
                                else -> Unit
                            }
                        }
                    }
                }
            }

            is RoomEvent.DataReceived -> activity.handlePeerMicrophoneRepairRequest(currentRoom, event)

            else -> {
                // Any other event only resyncs the action buttons.
                activity.syncActionStatus()
            }
        }
    }
}
