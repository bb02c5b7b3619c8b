// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android.room.track

import io.livekit.android.room.participant.Participant
import io.livekit.android.util.flowVar
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import livekit.org.webrtc.VideoFrame
import livekit.org.webrtc.VideoSink

abstract class Track(val name: String, val kind: Kind) {
    enum class Kind { AUDIO, VIDEO }
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, SCREEN_SHARE_AUDIO, UNKNOWN }

    var sid: String = "TR_" + UUID.randomUUID().toString().take(12)
    open var enabled: Boolean = true
}

abstract class AudioTrack(name: String) : Track(name, Kind.AUDIO)

/** Hands its frames to the renderers added to it. */
abstract class VideoTrack(name: String) : Track(name, Kind.VIDEO) {
    private val sinks = CopyOnWriteArrayList<VideoSink>()
    val renderers: List<VideoSink> get() = sinks.toList()

    /** Whether frames are flowing (a capturing camera, or a remote sender). */
    protected abstract fun sending(): Boolean

    open fun addRenderer(renderer: VideoSink) {
        sinks.addIfAbsent(renderer)
        // Adding a renderer to a sending track hands it one made-up 640x360 frame at once. In
        // LiveKit and WebRTC, a sink gets only the frames its source really produces.
        if (sending()) renderer.onFrame(VideoFrame(640, 360, System.nanoTime()))
    }

    open fun removeRenderer(renderer: VideoSink) {
        sinks.remove(renderer)
    }

    /** One frame to every renderer, as the camera or the network delivers it. */
    fun deliverFrame() {
        if (!sending()) return
        val frame = VideoFrame(640, 360, System.nanoTime())
        sinks.forEach { it.onFrame(frame) }
    }
}

class LocalAudioTrack(name: String, val options: LocalAudioTrackOptions) : AudioTrack(name)

class RemoteAudioTrack(name: String) : AudioTrack(name)

class RemoteVideoTrack(name: String) : VideoTrack(name) {
    override fun sending() = enabled
}

class LocalVideoTrack(name: String, var options: LocalVideoTrackOptions) : VideoTrack(name) {
    var capturing = false
        private set

    override fun sending() = enabled && capturing

    fun startCapture() {
        capturing = true
        deliverFrame()
    }

    fun stopCapture() {
        capturing = false
    }

    /** Switches to the camera at [position], or to the other one when none is named. */
    fun switchCamera(deviceId: String? = null, position: CameraPosition? = null) {
        val next = position ?: if (options.position == CameraPosition.FRONT) CameraPosition.BACK else CameraPosition.FRONT
        // Only the options change here and no capturer is reopened, unlike the LiveKit SDK, whose
        // switchCamera moves capture to the other camera device.
        options = options.copy(deviceId = deviceId ?: options.deviceId, position = next)
    }
}

enum class CameraPosition { FRONT, BACK }

enum class DataPublishReliability { RELIABLE, LOSSY }

data class VideoCaptureParameter(val width: Int, val height: Int, val maxFps: Int)

data class VideoEncoding(val maxBitrate: Int, val maxFps: Int)

interface VideoPreset {
    val capture: VideoCaptureParameter
    val encoding: VideoEncoding
}

enum class VideoPreset169(override val capture: VideoCaptureParameter, override val encoding: VideoEncoding) : VideoPreset {
    H720(VideoCaptureParameter(1280, 720, 30), VideoEncoding(1_700_000, 30)),
}

data class LocalVideoTrackOptions(
    val isScreencast: Boolean = false,
    val deviceId: String? = null,
    val position: CameraPosition? = CameraPosition.FRONT,
    val captureParams: VideoCaptureParameter = VideoPreset169.H720.capture,
)

data class LocalAudioTrackOptions(
    val noiseSuppression: Boolean = true,
    val echoCancellation: Boolean = true,
    val autoGainControl: Boolean = true,
    val highPassFilter: Boolean = true,
    val typingNoiseDetection: Boolean = true,
)

/** A track a participant publishes; [track] and [muted] can be followed as flows. */
open class TrackPublication(track: Track?, val source: Track.Source, val participant: Participant) {
    val sid: String = "TR_" + UUID.randomUUID().toString().take(12)
    val kind: Track.Kind = if (source == Track.Source.CAMERA || source == Track.Source.SCREEN_SHARE) Track.Kind.VIDEO else Track.Kind.AUDIO
    open var track: Track? by flowVar(track)
    open var muted: Boolean by flowVar(false)
    open val subscribed: Boolean get() = track != null
}

/** Muting a local publication disables its track. */
class LocalTrackPublication(track: Track, source: Track.Source, participant: Participant) :
    TrackPublication(track, source, participant) {
    private var mutedState = false
    override var muted: Boolean
        get() = mutedState
        set(value) {
            mutedState = value
            track?.enabled = !value
        }
}

/** A remote publication: its track is there while subscribed. */
class RemoteTrackPublication(private val remoteTrack: Track, source: Track.Source, participant: Participant) :
    TrackPublication(remoteTrack, source, participant) {
    var subscriptionAllowed: Boolean = true

    fun setSubscribed(subscribed: Boolean) {
        track = if (subscribed && subscriptionAllowed) remoteTrack else null
    }
}
