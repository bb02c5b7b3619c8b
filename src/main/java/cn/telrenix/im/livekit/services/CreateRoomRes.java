package cn.telrenix.im.livekit.services;

/** A call room the server created: its name and the caller's token for the RTC server. */
public class CreateRoomRes {
    /**
     * For the host, GroupVoiceMeetingActivity fills this from the intent instead of a server
     * reply.
     */
    public String token;
    public String room_name;
}
