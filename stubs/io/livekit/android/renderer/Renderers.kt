// Stand-in for the LiveKit Android SDK (io.livekit.android); see util/Flow.kt and LiveKitServer.kt.
package io.livekit.android.renderer

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.TextureView
import livekit.org.webrtc.VideoFrame
import livekit.org.webrtc.VideoSink

/** A view showing the frames of the tracks it is added to (counted here; nothing is drawn). */
open class SurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), VideoSink {
    @Volatile var framesRendered = 0
        private set
    var initialized = false
        internal set

    override fun onFrame(frame: VideoFrame) {
        framesRendered++
    }

    fun clearImage() {
        framesRendered = 0
    }
}

/**
 * Counts frames and draws none, unlike LiveKit's renderer, which displays them.
 */
class TextureViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), VideoSink {
    @Volatile var framesRendered = 0
        private set
    var initialized = false
        internal set

    override fun onFrame(frame: VideoFrame) {
        framesRendered++
    }

    fun clearImage() {
        framesRendered = 0
    }
}
