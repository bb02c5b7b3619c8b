// Stand-in for WebRTC's livekit.org.webrtc (the real one needs native code that cannot load here).
package livekit.org.webrtc;

/** One frame of a video track: its size and capture time. */
public class VideoFrame {
    private final int width;
    private final int height;
    private final long timestampNs;

    public VideoFrame(int width, int height, long timestampNs) {
        this.width = width;
        this.height = height;
        this.timestampNs = timestampNs;
    }

    /**
     * There is no rotation here. WebRTC's frame swaps width and height when the rotation is 90 or
     * 270 degrees.
     */
    public int getRotatedWidth() {
        return width;
    }

    public int getRotatedHeight() {
        return height;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
