// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

/** Extra state of a synced message (WKSyncRecent.message_extra). */
public class WKSyncExtraMsg {
    public int is_mutual_deleted;
    public int revoke;
}
