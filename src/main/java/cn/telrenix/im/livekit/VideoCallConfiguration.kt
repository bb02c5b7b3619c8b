/*
 * Builds the LiveKit room options for calls: adaptive stream and dynacast on, and full WebRTC
 * audio processing. The front camera captures at 640x360 up to 24 fps and is published with
 * simulcast at up to 450 kbps. The single extra simulcast layer is the 320x180, 15 fps preset
 * capped at 120 kbps. Balanced degradation lets the encoder trade resolution against frame rate
 * under load.
 */
package cn.telrenix.im.livekit

import io.livekit.android.RoomOptions
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.VideoCaptureParameter
import io.livekit.android.room.track.VideoEncoding
import io.livekit.android.room.track.VideoPreset

import livekit.org.webrtc.RtpParameters

object VideoCallConfiguration {
    private val lowLayer = object : VideoPreset {
        override val capture = VideoCaptureParameter(
            width = 320,
            height = 180,
            maxFps = 15
        )

        override val encoding = VideoEncoding(
            maxBitrate = 120_000,
            maxFps = 15
        )
    }

    fun roomOptions(): RoomOptions {
        // Audio is published at 20 kbps with DTX, which cuts sending during silence; each call
        // returns a newly built options object.
        return RoomOptions(
            adaptiveStream = true,
            dynacast = true,
            audioTrackCaptureDefaults = LocalAudioTrackOptions(
                echoCancellation = true,
                noiseSuppression = true,
                autoGainControl = true,
                highPassFilter = true,
                typingNoiseDetection = true
            ),
            videoTrackCaptureDefaults = LocalVideoTrackOptions(
                position = CameraPosition.FRONT,
                captureParams = VideoCaptureParameter(
                    width = 640,
                    height = 360,
                    maxFps = 24
                )
            ),
            audioTrackPublishDefaults = AudioTrackPublishDefaults(
                audioBitrate = 20_000,
                dtx = true
            ),
            videoTrackPublishDefaults = VideoTrackPublishDefaults(
                videoEncoding = VideoEncoding(
                    maxBitrate = 450_000,
                    maxFps = 24
                ),
                simulcast = true,
                simulcastLayers = listOf(lowLayer),
                degradationPreference = RtpParameters.DegradationPreference.BALANCED
            )
        )
    }
}
