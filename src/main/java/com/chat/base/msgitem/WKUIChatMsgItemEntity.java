package com.chat.base.msgitem;

import com.xinbida.wukongim.entity.WKMsg;

/**
 * One row of a chat list: the message with its neighbours (for the bubble shape).
 */
public class WKUIChatMsgItemEntity {
    public WKMsg wkMsg;
    /**
     * Neighbours may be null at the list ends; they then count as a different sender.
     */
    public WKMsg previousMsg;
    public WKMsg nextMsg;
    public boolean showNickName;
    public boolean isShowPinnedMessage;

    public WKUIChatMsgItemEntity(WKMsg wkMsg) {
        this.wkMsg = wkMsg;
    }
}
