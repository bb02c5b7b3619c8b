/*
 * Names the room-call method and the command strings for creating, accepting and cancelling a room
 * call.
 */
package cn.telrenix.im.livekit;

public class VideoCallConstants {

    public static final String METHOD_ROOM_CALL = "method_room_call";
    public static final String CMD_ROOM_CREATE = "room.invoke";
    public static final String CMD_ROOM_ACCEPTED = "room.invoke.accepted";
    public static final String CMD_ROOM_CANCEL = "room.invoke.cancel";
}
