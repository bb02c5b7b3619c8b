// Stand-in for WebRTC's livekit.org.webrtc (the real one needs native code that cannot load here).
package livekit.org.webrtc;

import java.util.Map;

/** The stats of a peer connection at one time, by id. */
public class RTCStatsReport {
    private final double timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(double timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
