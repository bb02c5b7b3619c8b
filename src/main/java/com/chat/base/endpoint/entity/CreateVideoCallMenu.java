package com.chat.base.endpoint.entity;

import com.xinbida.wukongim.entity.WKChannel;

import java.util.List;

/** A call to start (create_video_call) or members to invite into one (invite_group_voice_members). */
public class CreateVideoCallMenu {
    /**
     * Public mutable fields with no constructor; any field left unset stays null or 0.
     */
    public String channelID;
    public byte channelType;
    public int callType;
    public String roomName;
    /** The members picked for the call. */
    public List<WKChannel> WKChannels;
    public Runnable onSuccess;
    public Runnable onFailure;
}
