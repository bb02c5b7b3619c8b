// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

public class WKChannel {
    public String channelID;
    public byte channelType;
    public String channelName;
    public String channelRemark;
    public String avatarCacheKey;
    /** Read-receipt setting copied into WKMsgSetting.receipt when sending to this channel. */
    public int receipt;
    /** 1 when the channel is followed (saved), used by getWithFollowAndStatus. */
    public int follow;
    /** 1 when the channel is normal, used by getWithFollowAndStatus. */
    public int status = 1;

    public WKChannel() {
    }

    public WKChannel(String channelID, byte channelType) {
        this.channelID = channelID;
        this.channelType = channelType;
    }
}
