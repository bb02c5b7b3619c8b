package cn.telrenix.im.livekit.services;

/** An accepted call: the callee's token for the RTC server. */
public class AcceptRes {
    /**
     * Null when the reply holds no token; GroupVoiceMeetingActivity then leaves the call.
     */
    public String token;
}
