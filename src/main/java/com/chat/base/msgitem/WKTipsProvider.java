/*
 * Draws a centred tip from the message's display text and ignores the sender. The adapter routes
 * system rows and unregistered types here and hides the avatar and time for them.
 */
package com.chat.base.msgitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.base.R;

/**
 * Centred tip rows: system messages and types no provider draws, shown by their display text.
 */
class WKTipsProvider extends WKChatBaseProvider {

    @Override
    protected View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        return LayoutInflater.from(context).inflate(R.layout.chat_item_tips, parentView, false);
    }

    @Override
    protected void setData(int adapterPosition, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
        TextView tipsTv = parentView.findViewById(R.id.tipsTv);
        // A message whose content was not parsed leaves the tip empty.
        tipsTv.setText(uiChatMsgItemEntity.wkMsg.baseContentMsgModel == null ? ""
                : uiChatMsgItemEntity.wkMsg.baseContentMsgModel.getDisplayContent());
    }

    @Override
    public int getItemViewType() {
        return WKContentType.WK_TIPS;
    }
}
