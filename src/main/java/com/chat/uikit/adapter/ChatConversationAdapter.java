/*
 * Binds each conversation row by looking up its channel and its last message in the IM SDK when
 * the row is drawn, so a row shows whatever those managers hold at that moment. displayName is
 * static so other adapters, such as the contacts list, use the same remark, then name, then id
 * fallback.
 */
package com.chat.uikit.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ItemChatConvLayoutBinding;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.entity.WKMsg;

/**
 * Rows of the conversation list: the channel's name, its last message and the unread count.
 */
public class ChatConversationAdapter extends BaseQuickAdapter<WKConversationMsg, BaseViewHolder> {
    public ChatConversationAdapter() {
        super(R.layout.item_chat_conv_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, WKConversationMsg item) {
        ItemChatConvLayoutBinding binding = ItemChatConvLayoutBinding.bind(holder.itemView);
        // getChannel may give null for a channel not known yet; displayName then shows the channel
        // id.
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(item.channelID, item.channelType);
        binding.nameTv.setText(displayName(channel, item.channelID));
        WKMsg msg = WKIM.getInstance().getMsgManager().getWithClientMsgNO(item.lastClientMsgNO);
        // With no stored last message, or one whose content is not decoded, the preview is an
        // empty string rather than null.
        binding.contentTv.setText(msg == null || msg.baseContentMsgModel == null ? "" : msg.baseContentMsgModel.getDisplayContent());
        binding.msgCountTv.setCount(item.unreadCount);
        binding.avatarView.showAvatar(item.channelID, item.channelType);
    }

    /** The remark, else the name, else the id of a channel not known yet. */
    public static String displayName(WKChannel channel, String channelID) {
        if (channel == null) return channelID;
        if (!TextUtils.isEmpty(channel.channelRemark)) return channel.channelRemark;
        // Example: remark "" and name "Ann" gives "Ann"; remark "" and name "" gives the channel
        // id.
        return TextUtils.isEmpty(channel.channelName) ? channelID : channel.channelName;
    }
}
