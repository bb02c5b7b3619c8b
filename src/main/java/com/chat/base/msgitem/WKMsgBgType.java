package com.chat.base.msgitem;

/**
 * The bubble shape of a message within a run of messages from the same sender.
 */
public enum WKMsgBgType {
    /**
     * Chosen by WKChatBaseProvider.getMsgBgType from whether the neighbours share the sender.
     */
    single, top, center, bottom
}
