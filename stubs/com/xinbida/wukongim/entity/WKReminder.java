// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

public class WKReminder {
    public String channelID;
    public byte channelType;
    public String messageID;
    public long messageSeq;
}
