/*
 * Pairs a message content with the channel it goes to; the constructor sets both public fields.
 */
package com.chat.uikit.chat.manager;

import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

/**
 * One message to send to one channel (WKSendMsgUtils.sendMessages).
 */
public class SendMsgEntity {
    public WKMessageContent messageContent;
    public WKChannel wkChannel;

    public SendMsgEntity(WKMessageContent messageContent, WKChannel wkChannel) {
        this.messageContent = messageContent;
        this.wkChannel = wkChannel;
    }
}
