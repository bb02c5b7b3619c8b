/*
 * Holds one archive history reply: a list of message items, two flags, and the before id to send
 * with the next page request.
 */
package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ArchiveHistoryPage {
    public List<Item> messages;
    public boolean enabled;
    public boolean more;
    public String next_before_message_id;

    public static class Item {
        public String message_id;
        public String from_uid;
        public long timestamp;
        public String client_msg_no;
        public JSONObject payload;
        public int archive_seq;
    }
}
