// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKitServer
import io.livekit.android.RoomOptions
import io.livekit.android.audio.AudioHandler
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteAudioTrack
import io.livekit.android.room.track.Track
import io.livekit.android.util.flowVar
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.yield
import livekit.org.webrtc.RTCStats
import livekit.org.webrtc.RTCStatsReport

/** A connection to one room of the LiveKit server stand-in: its members, their tracks and the events. */
class Room(val context: Context, val options: RoomOptions, val audioHandler: AudioHandler) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }

    var state: State by flowVar(State.DISCONNECTED)
        internal set
    var name: String? = null
        internal set
    var isRecording = false
    val localParticipant = LocalParticipant(this)
    var remoteParticipants: Map<Participant.Identity, RemoteParticipant> by flowVar(emptyMap())
        internal set
    private val eventFlow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 256)
    val events = EventListenable(eventFlow)
    /** When each remote microphone track was subscribed, for its packet counters. */
    internal val audioSince = HashMap<String, Long>()

    /**
     * Joins the room the token was issued for; an unknown token fails. It suspends first, as the
     * connection does, so a collector launched just before it hears Connected and the peers' tracks.
     */
    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        state = State.CONNECTING
        yield()
        try {
            LiveKitServer.join(this, token)
        } catch (e: Exception) {
            state = State.DISCONNECTED
            throw e
        }
        audioHandler.start()
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        LiveKitServer.leave(this)
        audioHandler.stop()
        state = State.DISCONNECTED
        emit(RoomEvent.Disconnected(this, null, DisconnectReason.CLIENT_INITIATED))
    }

    fun release() {
        disconnect()
        localParticipant.dispose()
    }

    fun initVideoRenderer(viewRenderer: SurfaceViewRenderer) {
        // This only marks the renderer as initialized. The SDK instead initializes the renderer
        // with the room's EGL context before it can draw.
        viewRenderer.initialized = true
    }

    fun initVideoRenderer(viewRenderer: TextureViewRenderer) {
        viewRenderer.initialized = true
    }

    /** inbound-rtp of each subscribed remote microphone, counting 50 packets a second since it was subscribed. */
    fun getSubscriberRTCStats(callback: (RTCStatsReport) -> Unit) {
        val now = System.currentTimeMillis()
        val stats = HashMap<String, RTCStats>()
        for (participant in remoteParticipants.values) {
            val publication = participant.getTrackPublication(Track.Source.MICROPHONE) ?: continue
            val track = publication.track as? RemoteAudioTrack ?: continue
            // These counts are made up. The SDK reports the subscriber peer connection's WebRTC
            // stats instead. Here, one second after subscribing gives 50 packets and 3000 bytes.
            val packets = (now - (audioSince[track.sid] ?: now)) / 20
            stats["IT" + track.sid] = RTCStats(now * 1000.0, "inbound-rtp", "IT" + track.sid,
                mapOf("kind" to "audio", "packetsReceived" to packets, "bytesReceived" to packets * 60, "packetsLost" to 0L))
        }
        callback(RTCStatsReport(now * 1000.0, stats))
    }

    /** outbound-rtp of the local microphone while it is on. */
    fun getPublisherRTCStats(callback: (RTCStatsReport) -> Unit) {
        val now = System.currentTimeMillis()
        val stats = HashMap<String, RTCStats>()
        if (localParticipant.isMicrophoneEnabled) {
            stats["OT1"] = RTCStats(now * 1000.0, "outbound-rtp", "OT1", mapOf("kind" to "audio"))
        }
        callback(RTCStatsReport(now * 1000.0, stats))
    }

    internal fun emit(event: RoomEvent) {
        eventFlow.tryEmit(event)
    }
}
