// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

/** Server-side state of a message (WKMsg.remoteExtra). */
public class WKMsgExtra {
    /** 1 when the message was revoked. */
    public int revoke;
}
