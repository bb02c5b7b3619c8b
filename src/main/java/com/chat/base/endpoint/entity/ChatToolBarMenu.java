package com.chat.base.endpoint.entity;

import android.view.View;

import com.chat.base.msg.IConversationContext;

/**
 * An entry of the chat screen's toolbar (category "wk_chat_tool_bar"): its icon and what a tap does
 * in the conversation.
 */
public class ChatToolBarMenu {
    public final String sid;
    /**
     * Drawable resource ids of the icon when unselected and when selected.
     */
    public final int toolBarImageRecourseID;
    public final int toolBarImageSelectedRecourseID;
    /** A panel shown under the input while the entry is selected; null for none. */
    public final View bottomView;
    public final IChatToolBarListener iChatToolBarListener;
    /**
     * The only field that is not final, so it can change after construction; it starts false.
     */
    public boolean isSelected;

    public ChatToolBarMenu(String sid, int toolBarImageRecourseID, int toolBarImageSelectedRecourseID, View bottomView, IChatToolBarListener iChatToolBarListener) {
        this.sid = sid;
        this.toolBarImageRecourseID = toolBarImageRecourseID;
        this.toolBarImageSelectedRecourseID = toolBarImageSelectedRecourseID;
        this.bottomView = bottomView;
        this.iChatToolBarListener = iChatToolBarListener;
    }

    public interface IChatToolBarListener {
        void onChecked(boolean isSelected, IConversationContext iConversationContext);
    }
}
