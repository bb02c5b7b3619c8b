/*
 * Draws a text message as a bubble. setData fills in the text, aligns the bubble to the sender's
 * side, shapes it from its neighbours and wires the long press. The shaping sits in
 * resetCellBackground, so the same rule applies when it is redone on its own after a neighbour
 * changes.
 */
package com.chat.base.msgitem;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.base.R;
import com.chat.base.views.BubbleLayout;

/**
 * Text messages (type 1).
 */
class WKTextProvider extends WKChatBaseProvider {

    @Override
    protected View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_text, parentView, false);
    }

    @Override
    protected void setData(int adapterPosition, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
        BubbleLayout bubbleLayout = parentView.findViewById(R.id.textBubbleLayout);
        TextView contentTv = parentView.findViewById(R.id.textContentTv);
        // A message with no parsed content shows empty text instead of failing.
        contentTv.setText(uiChatMsgItemEntity.wkMsg.baseContentMsgModel == null ? ""
                : uiChatMsgItemEntity.wkMsg.baseContentMsgModel.getDisplayContent());
        bubbleLayout.setGravity(from == WKChatIteMsgFromType.SEND ? Gravity.END : Gravity.START);
        resetCellBackground(parentView, uiChatMsgItemEntity, from);
        addLongClick(bubbleLayout, uiChatMsgItemEntity);
    }

    @Override
    public void resetCellBackground(View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
        BubbleLayout bubbleLayout = parentView.findViewById(R.id.textBubbleLayout);
        // If the previous message has the same uid and the next one a different uid, the shape is
        // bottom; if both match, it is center.
        bubbleLayout.setAll(getMsgBgType(uiChatMsgItemEntity.previousMsg, uiChatMsgItemEntity.wkMsg,
                uiChatMsgItemEntity.nextMsg), from, WKContentType.WK_TEXT);
    }

    @Override
    public int getItemViewType() {
        return WKContentType.WK_TEXT;
    }
}
