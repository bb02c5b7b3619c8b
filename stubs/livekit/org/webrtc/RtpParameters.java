// Stand-in for WebRTC's livekit.org.webrtc (the real one needs native code that cannot load here).
package livekit.org.webrtc;

/** The RTP sender's parameters; only the degradation preference is used. */
public class RtpParameters {
    public enum DegradationPreference { DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED }
}
