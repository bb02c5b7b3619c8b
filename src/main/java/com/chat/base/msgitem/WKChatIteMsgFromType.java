package com.chat.base.msgitem;

/**
 * Where a chat row's message comes from: sent by the signed-in user, received, or a system tip.
 */
public enum WKChatIteMsgFromType {
    /**
     * The adapter puts the ordinal into the view type, so the order and the count of three must
     * stay.
     */
    SEND, RECEIVED, SYSTEM
}
