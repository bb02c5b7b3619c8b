// Stand-in for WebRTC's livekit.org.webrtc (the real one needs native code that cannot load here).
package livekit.org.webrtc;

import java.util.Map;

/** One stats object of a peer connection: its id, type and members. */
public class RTCStats {
    private final double timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(double timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
