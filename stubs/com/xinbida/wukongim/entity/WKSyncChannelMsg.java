// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

import java.util.List;

/** A channel's messages as a sync response returns them. */
public class WKSyncChannelMsg {
    public List<WKSyncRecent> messages;
}
