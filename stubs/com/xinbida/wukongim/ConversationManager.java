// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One conversation per channel, kept up to date by the message manager. */
public final class ConversationManager {
    /** Least recently updated first. */
    private final Map<String, WKConversationMsg> conversations = new LinkedHashMap<>();

    ConversationManager() {
    }

    /** All conversations, most recently updated first. */
    public synchronized List<WKConversationMsg> getAll() {
        List<WKConversationMsg> list = new ArrayList<>(conversations.values());
        Collections.reverse(list);
        return list;
    }

    /** Conversations of the channel type, most recently updated first. */
    public synchronized List<WKConversationMsg> getWithChannelType(byte channelType) {
        List<WKConversationMsg> list = new ArrayList<>();
        for (WKConversationMsg c : conversations.values()) {
            if (c.channelType == channelType) list.add(c);
        }
        Collections.reverse(list);
        return list;
    }

    /** Makes msg the last message of its conversation; an incoming one also counts as unread. */
    synchronized void onMsg(WKMsg msg, boolean unread) {
        String key = msg.channelType + ":" + msg.channelID;
        WKConversationMsg c = conversations.remove(key);
        if (c == null) {
            c = new WKConversationMsg();
            c.channelID = msg.channelID;
            c.channelType = msg.channelType;
        }
        conversations.put(key, c);
        c.lastClientMsgNO = msg.clientMsgNO;
        c.lastMsgSeq = msg.messageSeq;
        c.lastMsgTimestamp = msg.timestamp;
        if (unread) c.unreadCount++;
    }

    /** Updates the last message seq once msg, the conversation's last message, is acknowledged. */
    synchronized void onAck(WKMsg msg) {
        WKConversationMsg c = conversations.get(msg.channelType + ":" + msg.channelID);
        if (c != null && msg.clientMsgNO != null && msg.clientMsgNO.equals(c.lastClientMsgNO)) {
            c.lastMsgSeq = msg.messageSeq;
        }
    }
}
