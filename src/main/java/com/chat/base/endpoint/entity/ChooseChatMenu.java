package com.chat.base.endpoint.entity;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

/**
 * Asks the chat module (endpoint "chat_show_choose_chat") to let the user pick chats for a message.
 */
public class ChooseChatMenu {
    /**
     * Gets the picked chats. messageContent is the message they are picked for.
     */
    public final ChatChooseContacts mChatChooseContacts;
    public final WKMessageContent messageContent;

    public ChooseChatMenu(ChatChooseContacts chatChooseContacts, WKMessageContent messageContent) {
        this.mChatChooseContacts = chatChooseContacts;
        this.messageContent = messageContent;
    }
}
