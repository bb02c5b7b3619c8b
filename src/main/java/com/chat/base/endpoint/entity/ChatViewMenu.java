package com.chat.base.endpoint.entity;

import android.app.Activity;

/**
 * Asks the chat module to open a conversation, optionally at a message (orderSeq, 0 for the end).
 */
public class ChatViewMenu {
    /**
     * Used to start the chat screen.
     */
    public final Activity activity;
    public final String channelID;
    public final byte channelType;
    /**
     * The orderSeq of the message to open at; 0 opens at the end.
     */
    public final long tipsOrderSeq;
    public final boolean isNewTask;

    public ChatViewMenu(Activity activity, String channelID, byte channelType, long tipsOrderSeq, boolean isNewTask) {
        this.activity = activity;
        this.channelID = channelID;
        this.channelType = channelType;
        this.tipsOrderSeq = tipsOrderSeq;
        this.isNewTask = isNewTask;
    }
}
