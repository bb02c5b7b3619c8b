// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.entity;

public class WKSendOptions {
    public String robotID;
    public WKMsgSetting setting = new WKMsgSetting();
}
