// Stand-in for WebRTC's livekit.org.webrtc (the real one needs native code that cannot load here).
package livekit.org.webrtc;

/** Receives the frames of a video track. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
