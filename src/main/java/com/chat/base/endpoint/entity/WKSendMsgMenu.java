package com.chat.base.endpoint.entity;

import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKSendOptions;

/**
 * Handed to the "send_message" category just before a message is sent: hooks may change the options.
 */
public class WKSendMsgMenu {
    public final WKChannel wkChannel;
    /**
     * The reference is final, but hooks change the object it points to, so the sender must read it
     * after the hooks run.
     */
    public final WKSendOptions options;

    public WKSendMsgMenu(WKChannel wkChannel, WKSendOptions options) {
        this.wkChannel = wkChannel;
        this.options = options;
    }
}
