// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

public class WKConversationMsg {
    public String channelID;
    public byte channelType;
    public String lastClientMsgNO;
    public long lastMsgSeq;
    public long lastMsgTimestamp;
    public int unreadCount;
}
