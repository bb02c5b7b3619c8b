/*
 * One pin record as sent by the server; string fields start as empty strings rather than null.
 */
package com.chat.uikit.message.pinned;

public class PinnedMessage {

    public String channel_id = "";
    public int channel_type;
    public String message_id = "";
    public long message_seq;
    public int is_deleted;
    public String created_at = "";
    public String updated_at = "";
    public long version;

}
