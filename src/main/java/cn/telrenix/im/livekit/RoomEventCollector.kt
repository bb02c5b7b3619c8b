/*
 * Reacts to each LiveKit room event for the calling activity, ignoring events from a room that is
 * no longer current. Connection events are reported to diagnostics and save or restore audio
 * routing and video rendering. Track and participant events choose the first remote participant as
 * the target, set up its video when callType is 1, stop ringing, and move the call to living
 * either directly or through remote audio monitoring. A peer leaving starts one recovery coroutine
 * per absence, and a full disconnect exits the call unless the recovery budget is active. Most of
 * the state used here lives on the activity and the manager singleton.
 */
package cn.telrenix.im.livekit

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.chat.base.utils.WKLogUtils
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The type parameter is unconstrained, but every emitted value is treated as a RoomEvent.
 */
internal class RoomEventCollector<T>(
    private val activity: LiveVideoCallingActivity,
    private val currentRoom: Room,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a RoomEvent throws ClassCastException here instead of being skipped.
        val event = value as RoomEvent
        // A late event from a replaced room is dropped, so an old connection cannot change the
        // current call's state.
        if (!activity.isCurrentRoom(currentRoom)) return
        WKLogUtils.d("jdoe ----room.events.collect- name: " + event.javaClass.getName())
        when (event) {
            is RoomEvent.Connected -> {
                RtcDiagnostics.report(
                    activity.applicationContext,
                    LiveKitManagerV2.getInstance().roomName,
                    "room_connected",
                    "connected",
                )
                activity.handleRoomConnected(currentRoom)
            }

            is RoomEvent.Reconnecting -> {
                RtcDiagnostics.report(
                    activity.applicationContext,
                    LiveKitManagerV2.getInstance().roomName,
                    "room_reconnecting",
                    "reconnecting",
                )
                // The audio route and speakerphone choice are recorded as they were when
                // reconnecting began, so they can be reapplied after the connection returns.
                activity.callAudioRouter.captureSelection()
                activity.speakerphoneDesiredEnabled = activity.isSpeakerphoneSelected()
            }

            is RoomEvent.Reconnected -> {
                // After a reconnect, restore audio and rebind the video renderers.
                if (currentRoom.remoteParticipants.isEmpty().not()) {
                    // A zero timestamp means no peer absence is being tracked; the
                    // ParticipantDisconnected branch only starts a recovery while it is zero.
                    activity.participantDisconnectedAt = 0L
                }
                RtcDiagnostics.report(
                    activity.applicationContext,
                    LiveKitManagerV2.getInstance().roomName,
                    "room_reconnected",
                    "connected",
                )
                activity.restoreAudioAfterReconnect()
                // Calling onBackground and then restoreVideoAfterForeground runs the reconnect
                // through the same video restore path as a background-to-foreground cycle.
                activity.videoForegroundRecovery.onBackground()
                activity.restoreVideoAfterForeground()
            }

            is RoomEvent.TrackMuted -> {
                // Only camera tracks trigger a rebind; muting any other source leaves the
                // renderers as they are.
                if (event.publication.source == Track.Source.CAMERA) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }
            }

            is RoomEvent.TrackUnmuted -> {
                if (event.publication.source == Track.Source.CAMERA) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }
            }

            is RoomEvent.TrackSubscribed -> {
                // Audio subscriptions do not touch the renderers; only a subscribed video track
                // does.
                if (event.track is VideoTrack) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }
            }

            is RoomEvent.TrackPublished -> {
                // Reapply the microphone intent once the local microphone publication exists.
                if (event.participant == currentRoom.localParticipant &&
                    event.publication.source == Track.Source.MICROPHONE
                ) {
                    activity.restoreSdkMicrophoneIntent(currentRoom)
                }

                if (event.publication.track is VideoTrack) {
                    activity.rebindForegroundVideoRenderers(currentRoom)
                }

                // Only tracks published by another participant start the call.
                val remoteDisplayParticipantSid =
                    event.participant.sid
                val localParticipantSid = activity.localParticipant?.sid
                // If the local participant is not known yet, its sid is null and every published
                // track is treated as remote, including local ones.
                if (localParticipantSid == null ||
                    remoteDisplayParticipantSid != localParticipantSid
                ) {
                    // Only the first remote publisher becomes the target; later publishers skip
                    // this setup but still reach the readiness and ringing steps below.
                    if (activity.targetParticipant == null) {
                        activity.hasRemoteParticipantJoined = true
                        activity.targetParticipant = event.participant
                        // render
                        if (activity.callType == 1) {
                            // Detach the local preview from the target view before showing the remote participant.
                            activity.mineVideoTrack?.removeRenderer(activity.wkVBinding.targetRender)
                            activity.wkVBinding.targetRender.clearImage()
                            activity.initTargetRender(event.participant)
                            activity.initFloatWindow(true)
                            LiveKitManagerV2.getInstance()
                                .startKeepLiveService(activity.applicationContext)
                            // For callType 1 the call timer starts on the first remote track; the
                            // ParticipantConnected branch only sets it while it is still zero.
                            LiveKitManagerV2.getInstance().startTimeMillis =
                                System.currentTimeMillis()
                        }
                    }
                    if (activity.callType == 1) {
                        // Video is bound only for the target participant, so a second remote
                        // publisher cannot replace the shown stream.
                        if (activity.targetParticipant?.sid?.let {
                                it == remoteDisplayParticipantSid
                            } == true) {
                            activity.bindRemoteVideoWithFirstFrameCheck(event.participant)
                        }
                    }
                    // When remote audio readiness is required, onLiving is not called here and
                    // monitorRemoteAudio runs instead.
                    if (activity.requiresRemoteAudioReadiness()) {
                        activity.monitorRemoteAudio()
                    } else {
                        activity.onLiving()
                    }
                    // Ringing stops on any remote publication, even one from a participant that is
                    // not the target.
                    GGVideoApplication.getInstance().stopRinging()
                }
                // Runs for every published track, local or remote.
                activity.syncActionStatus()
            }

            is RoomEvent.ParticipantConnected -> {
                // A connected participant counts as having accepted the call even before it
                // publishes any track.
                activity.hasRemoteParticipantJoined = true
                LiveKitManagerV2.getInstance().peerAccepted = true
                activity.participantDisconnectedAt = 0L
                if (activity.targetParticipant == null) {
                    activity.targetParticipant = event.participant
                    // render
                    if (activity.callType == 1) {
                        activity.mineVideoTrack?.removeRenderer(activity.wkVBinding.targetRender)
                        activity.wkVBinding.targetRender.clearImage()
                        activity.initTargetRender(event.participant)
                        activity.initFloatWindow(true)
                        LiveKitManagerV2.getInstance()
                            .startKeepLiveService(activity.applicationContext)
                        // Here video is bound only when the target was just chosen, unlike
                        // TrackPublished, which binds it on every publication by the target.
                        activity.bindRemoteVideoWithFirstFrameCheck(event.participant)
                    }
                }
                if (activity.requiresRemoteAudioReadiness()) {
                    activity.monitorRemoteAudio()
                } else {
                    activity.onLiving()
                }
                GGVideoApplication.getInstance().stopRinging()
                // The start time is set only if readiness is not required and nothing set it yet;
                // a value already set by TrackPublished is kept, and when readiness is required it
                // is not set here.
                if (!activity.requiresRemoteAudioReadiness() && LiveKitManagerV2.getInstance().startTimeMillis == 0L) {
                    LiveKitManagerV2.getInstance().startTimeMillis = System.currentTimeMillis()
                }
                // Group participant status is refreshed on joins only when callType is 2.
                if (activity.callType == 2) {
                    activity.updateGroupParticipantStatus()
                }
            }

            is RoomEvent.ParticipantDisconnected -> {
                // This branch checks channelType, not callType; when channelType is 2 no absence
                // timestamp or recovery is started.
                if (activity.channelType == 2) {
                    activity.updateGroupParticipantStatus()
                } else {
                    if (activity.requiresRemoteAudioReadiness()) {
                        // The readiness policy is told about the departure before recovery starts,
                        // and only when readiness is required.
                        LiveKitManagerV2.getInstance().callMediaReadinessPolicy.onPeerDisconnected()
                    }
                    // Remember when the peer left and handle its absence asynchronously.
                    if (activity.participantDisconnectedAt == 0L) {
                        // elapsedRealtime is monotonic and unaffected by wall-clock changes; while
                        // the timestamp stays nonzero, further departures start no second
                        // recovery.
                        val now = SystemClock.elapsedRealtime()
                        activity.participantDisconnectedAt = now
                        // The recovery is created inside the activity's lifecycle scope, so it is
                        // cancelled if the activity is destroyed, and it receives the same
                        // timestamp stored on the activity.
                        activity.lifecycleScope.launch {
                            ParticipantDisconnectRecovery(
                                activity = activity,
                                currentRoom = currentRoom,
                                disconnectedAt = now,
                            )
                        }
                    }
                }
            }

            is RoomEvent.Disconnected -> {
                // Only this report carries an extra detail, the name of the disconnect reason
                // enum.
                RtcDiagnostics.report(
                    activity.applicationContext,
                    LiveKitManagerV2.getInstance().roomName,
                    "room_disconnected",
                    "disconnected",
                    event.reason.name,
                )
                // Leave the call unless a recovery attempt is still running.
                if (!LiveKitManagerV2.getInstance().recoveryBudget.isActive) {
                    activity.exitCalling()
                }
            }

            is RoomEvent.DataReceived -> {
                // Every data message is passed on with the room; this branch does no filtering by
                // sender or payload.
                activity.handlePeerMicrophoneRepairRequest(currentRoom, event)
            }

            else -> activity.syncActionStatus()
        }
    }
}
