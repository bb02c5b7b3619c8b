// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android

import android.content.Context
import io.livekit.android.audio.AudioHandler
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room
import io.livekit.android.room.participant.AudioTrackPublishDefaults
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.LocalVideoTrackOptions

object LiveKit {
    /** The SDK's one-time set-up; the stand-in needs none. */
    fun init(appContext: Context) {}

    fun create(appContext: Context, options: RoomOptions = RoomOptions(), overrides: LiveKitOverrides = LiveKitOverrides()): Room =
        Room(appContext, options, overrides.audioOptions?.audioHandler ?: AudioSwitchHandler(appContext))
}

/**
 * Unlike the SDK's AudioType, these carry no audio mode, attributes or stream type, and there is
 * no CustomAudioType. In this stub, create reads only the audioHandler, so the chosen type has no
 * effect.
 */
sealed class AudioType {
    class CallAudioType : AudioType()
    class MediaAudioType : AudioType()
}

data class AudioOptions(val audioOutputType: AudioType? = null, val audioHandler: AudioHandler? = null)

data class LiveKitOverrides(val audioOptions: AudioOptions? = null)

class ConnectOptions(val autoSubscribe: Boolean = true)

data class RoomOptions(
    val adaptiveStream: Boolean = false,
    val dynacast: Boolean = false,
    val audioTrackCaptureDefaults: LocalAudioTrackOptions = LocalAudioTrackOptions(),
    val videoTrackCaptureDefaults: LocalVideoTrackOptions = LocalVideoTrackOptions(),
    val audioTrackPublishDefaults: AudioTrackPublishDefaults = AudioTrackPublishDefaults(),
    val videoTrackPublishDefaults: VideoTrackPublishDefaults = VideoTrackPublishDefaults(),
)
