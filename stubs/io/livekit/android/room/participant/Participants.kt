// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android.room.participant

import io.livekit.android.LiveKitServer
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.DataPublishReliability
import io.livekit.android.room.track.LocalAudioTrack
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoEncoding
import io.livekit.android.util.flowVar

data class AudioTrackPublishDefaults(val audioBitrate: Int? = 20_000, val dtx: Boolean = true)

data class VideoTrackPublishDefaults(
    val videoEncoding: VideoEncoding? = null,
    val simulcast: Boolean = true,
    val simulcastLayers: List<io.livekit.android.room.track.VideoPreset>? = null,
    val degradationPreference: livekit.org.webrtc.RtpParameters.DegradationPreference? = null,
)

/** A member of a room and its publications; the publication lists can be followed as flows. */
open class Participant(identity: Identity?) {
    data class Identity(val value: String)
    data class Sid(val value: String)

    var identity: Identity? by flowVar(identity)
        internal set
    /**
     * A random id is made here when the object is built, unlike the LiveKit SDK, where a
     * participant's sid comes from the server.
     */
    val sid = Sid("PA_" + java.util.UUID.randomUUID().toString().take(12))
    var trackPublications: Map<String, TrackPublication> by flowVar(emptyMap())
        private set
    var videoTrackPublications: List<Pair<TrackPublication, Track?>> by flowVar(emptyList())
        private set
    var audioTrackPublications: List<Pair<TrackPublication, Track?>> by flowVar(emptyList())
        private set

    fun getTrackPublication(source: Track.Source): TrackPublication? =
        trackPublications.values.firstOrNull { it.source == source }

    val isCameraEnabled: Boolean get() = getTrackPublication(Track.Source.CAMERA)?.muted == false
    val isMicrophoneEnabled: Boolean get() = getTrackPublication(Track.Source.MICROPHONE)?.muted == false

    internal fun addPublication(publication: TrackPublication) {
        trackPublications = trackPublications + (publication.sid to publication)
        listsChanged()
    }

    internal fun removePublication(publication: TrackPublication) {
        trackPublications = trackPublications - publication.sid
        listsChanged()
    }

    internal fun listsChanged() {
        val all = trackPublications.values.map { it to it.track }
        videoTrackPublications = all.filter { it.first.kind == Track.Kind.VIDEO }
        audioTrackPublications = all.filter { it.first.kind == Track.Kind.AUDIO }
    }
}

class RemoteParticipant(identity: Identity) : Participant(identity)

/** This device in the room: its camera and microphone, published on the room's server. */
class LocalParticipant(private val room: Room) : Participant(null) {
    private var defaultVideoTrack: LocalVideoTrack? = null

    suspend fun setCameraEnabled(enabled: Boolean): Boolean = setSourceEnabled(Track.Source.CAMERA, enabled)

    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean = setSourceEnabled(Track.Source.MICROPHONE, enabled)

    /** The camera track (created with the room's capture options on first use), not yet published. */
    fun getOrCreateDefaultVideoTrack(): LocalVideoTrack =
        defaultVideoTrack ?: LocalVideoTrack("camera", room.options.videoTrackCaptureDefaults).also { defaultVideoTrack = it }

    /** Sends data to the other members of the room. */
    suspend fun publishData(data: ByteArray, reliability: DataPublishReliability = DataPublishReliability.RELIABLE, topic: String? = null) {
        // The reliability argument is ignored here, and the data goes to LiveKitServer with only
        // its topic. In the LiveKit SDK, RELIABLE data goes on the reliable data channel and LOSSY
        // data on the lossy one.
        LiveKitServer.publishData(room, data, topic)
    }

    fun dispose() {
        trackPublications.values.forEach { (it.track as? LocalVideoTrack)?.stopCapture() }
        defaultVideoTrack = null
    }

    private fun setSourceEnabled(source: Track.Source, enabled: Boolean): Boolean {
        val existing = getTrackPublication(source) as LocalTrackPublication?
        if (existing != null) {
            existing.muted = !enabled
            (existing.track as? LocalVideoTrack)?.let { if (enabled) it.startCapture() else it.stopCapture() }
            listsChanged()
            room.emit(if (enabled) RoomEvent.TrackUnmuted(room, existing, this) else RoomEvent.TrackMuted(room, existing, this))
            return true
        }
        if (!enabled) return true
        if (room.state != Room.State.CONNECTED) return false
        val track = if (source == Track.Source.CAMERA) getOrCreateDefaultVideoTrack().also { it.startCapture() }
        else LocalAudioTrack("microphone", room.options.audioTrackCaptureDefaults)
        val publication = LocalTrackPublication(track, source, this)
        addPublication(publication)
        room.emit(RoomEvent.TrackLocalPublished(room, publication))
        return true
    }
}
