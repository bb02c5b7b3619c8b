package cn.telrenix.im.livekit.services;

/** The call still ringing for this user on the server (room_name empty when none). */
public class PendingIncomingCallRes {
    /**
     * Empty when no call rings; test it before reading the other fields.
     */
    public String room_name;
    public int call_type;
    public int channel_type;
    public String from;
    public String channel_id;
    public long end_time;
}
