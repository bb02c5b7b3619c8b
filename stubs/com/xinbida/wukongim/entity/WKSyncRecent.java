// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

import java.util.Map;

/** One message of a sync response; field names are the JSON keys. */
public class WKSyncRecent {
    public String message_id;
    public int message_seq;
    public String channel_id;
    public byte channel_type;
    public String from_uid;
    public String client_msg_no;
    /** Seconds since the epoch. */
    public long timestamp;
    public int is_deleted;
    public int revoke;
    public WKSyncExtraMsg message_extra;
    public Map<String, Object> payload;
}
