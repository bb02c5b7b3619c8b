// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

public class WKMsg {
    /** Local sequence, given by the message manager when the message is stored. */
    public long clientSeq;
    /** Local unique number of the message. */
    public String clientMsgNO;
    /** Server id, given when the send is acknowledged. */
    public String messageID;
    /** Per-channel sequence, given when the send is acknowledged. */
    public int messageSeq;
    /** Seconds since the epoch. */
    public long timestamp;
    public String channelID;
    public byte channelType;
    public String fromUID;
    public String robotID;
    /** Content type (1 text, 5 video, 8 file...). */
    public int type;
    /** JSON payload of the content. */
    public String content;
    /** 0 sending, 1 sent and acknowledged, other values failed. */
    public int status;
    public int flame;
    public int viewed;
    public long viewedAt;
    public WKMsgSetting setting;
    public WKMessageContent baseContentMsgModel;
    public WKMsgExtra remoteExtra = new WKMsgExtra();

    /** The channel this message belongs to, as the channel manager holds it (null when unknown). */
    public WKChannel getChannelInfo() {
        return WKIM.getInstance().getChannelManager().getChannel(channelID, channelType);
    }
}
