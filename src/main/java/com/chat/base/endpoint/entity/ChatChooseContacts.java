package com.chat.base.endpoint.entity;

import com.xinbida.wukongim.entity.WKChannel;

import java.util.List;

/**
 * Gets the chats that the user picked to forward to.
 */
public class ChatChooseContacts {
    /**
     * Set once; the picker reports its result only through this callback.
     */
    public final IChatChoose iChatChoose;

    public ChatChooseContacts(IChatChoose iChatChoose) {
        this.iChatChoose = iChatChoose;
    }

    public interface IChatChoose {
        void onResult(List<WKChannel> channels);
    }
}
