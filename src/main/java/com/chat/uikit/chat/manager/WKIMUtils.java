package com.chat.uikit.chat.manager;

import android.content.Intent;

import com.chat.base.endpoint.entity.ChatViewMenu;

/**
 * The chat module's helpers for opening conversations.
 */
public class WKIMUtils {
    private WKIMUtils() {
    }

    private static class WKIMUtilsBinder {
        static final WKIMUtils instance = new WKIMUtils();
    }

    public static WKIMUtils getInstance() {
        return WKIMUtilsBinder.instance;
    }

    /** Opens the chat screen of the menu's channel, at tipsOrderSeq when it is not 0. */
    public void startChatActivity(ChatViewMenu menu) {
        Intent intent = new Intent().setClassName(menu.activity, "com.chat.uikit.chat.ChatActivity");
        intent.putExtra("channelId", menu.channelID);
        intent.putExtra("channelType", menu.channelType);
        intent.putExtra("tipsOrderSeq", menu.tipsOrderSeq);
        if (menu.isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menu.activity.startActivity(intent);
    }
}
