package com.chat.base.msgitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chat.base.msg.IConversationContext;
import com.xinbida.wukongim.entity.WKMsg;

/**
 * Draws the content of one message type in a chat list; the adapter puts the view it gives into
 * the common row (avatar, time).
 */
public abstract class WKChatBaseProvider {
    protected Context context;
    /**
     * Null until attach; the long-press listener checks it before use.
     */
    protected IConversationContext conversationContext;

    /** Called by the adapter before it asks for a row: the screen the rows are shown in. */
    public final void attach(Context context, IConversationContext conversationContext) {
        this.context = context;
        this.conversationContext = conversationContext;
    }

    /**
     * Final wrappers: the adapter always calls these, and subclasses implement only the protected
     * hooks.
     */
    public final View createChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        return getChatViewItem(parentView, from);
    }

    public final void bindData(int adapterPosition, View rowView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
        setData(adapterPosition, rowView, uiChatMsgItemEntity, from);
    }

    protected abstract View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from);

    protected abstract void setData(int adapterPosition, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from);

    /** Re-applies the bubble when a neighbour changed; nothing by default. */
    public void resetCellBackground(View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
    }

    /**
     * Must differ between providers, since the adapter builds the row's view type from it.
     */
    public abstract int getItemViewType();

    /** The bubble shape of current between its neighbours: runs of one sender are grouped. */
    protected WKMsgBgType getMsgBgType(WKMsg previousMsg, WKMsg current, WKMsg nextMsg) {
        // Example: for A, A, B the second A is bottom; for A, B, B the first B is top.
        boolean samePrevious = sameSender(previousMsg, current);
        boolean sameNext = sameSender(current, nextMsg);
        if (samePrevious && sameNext) return WKMsgBgType.center;
        if (samePrevious) return WKMsgBgType.bottom;
        if (sameNext) return WKMsgBgType.top;
        return WKMsgBgType.single;
    }

    private static boolean sameSender(WKMsg a, WKMsg b) {
        // A null message or sender never matches, so a message at a list end takes the shape of
        // one with no neighbour on that side.
        return a != null && b != null && a.fromUID != null && a.fromUID.equals(b.fromUID);
    }

    /** A long press on the view asks the conversation screen for the message's actions. */
    protected void addLongClick(View view, WKUIChatMsgItemEntity uiChatMsgItemEntity) {
        view.setOnLongClickListener(v -> {
            if (conversationContext == null) return false;
            conversationContext.showReply(uiChatMsgItemEntity.wkMsg);
            // Returning true consumes the press, so no click follows it.
            return true;
        });
    }
}
