/*
 * Process-wide static debug switches, each off until set.
 */
package com.chat.base.config;

public class WKBinder {
    public static boolean isDebug = false;//是否是调试模式
    public static boolean debugHttp = false;
    public static boolean debugGetChatData = false;//获取聊天数据（聊天历史、会话列表）
}
