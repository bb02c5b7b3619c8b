// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

public final class WKChannelType {
    public static final byte PERSONAL = 1;
    public static final byte GROUP = 2;

    private WKChannelType() {
    }
}
