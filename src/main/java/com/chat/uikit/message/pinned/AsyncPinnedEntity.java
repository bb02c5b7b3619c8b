/*
 * Holds one pinned-message sync result: the pin records plus the recent-message sync entries
 * returned with them. Both lists are reachable as public fields and through final getters and
 * setters.
 */
package com.chat.uikit.message.pinned;

import com.xinbida.wukongim.entity.WKSyncRecent;

import java.util.List;

public class AsyncPinnedEntity {


    public List<PinnedMessage> pinned_messages;
    public List<WKSyncRecent> messages;

    public final List<PinnedMessage> getPinned_messages() {
        return pinned_messages;
    }

    public final void setPinned_messages(List<PinnedMessage> pinned_messages) {
        this.pinned_messages = pinned_messages;
    }


    public final List<WKSyncRecent> getMessages() {
        return messages;
    }

    public final void setMessages(List<WKSyncRecent> messages) {
        this.messages = messages;
    }


}
