/*
 * Draws a type-12 message by inflating the GIF layout and loading the StickerContent's path
 * through Glide. The long-press handling comes from the base provider.
 */
package com.chat.uikit.chat.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chat.base.config.WKApiConfig;
import com.chat.base.glide.GlideUtils;
import com.chat.base.msgitem.WKChatBaseProvider;
import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.uikit.R;
import com.chat.uikit.chat.msgmodel.StickerContent;
import com.chat.uikit.databinding.ChatItemGifBinding;

/**
 * 表情消息: the sticker's picture, without a bubble.
 */
public class StickerProvider extends WKChatBaseProvider {

    @Override
    protected View getChatViewItem(ViewGroup parentView, WKChatIteMsgFromType from) {
        // Inflated without attaching; attachToRoot is false, so parentView is used only for layout
        // parameters.
        return ChatItemGifBinding.inflate(LayoutInflater.from(context), parentView, false).getRoot();
    }

    @Override
    protected void setData(int adapterPosition, View parentView, WKUIChatMsgItemEntity uiChatMsgItemEntity, WKChatIteMsgFromType from) {
        ChatItemGifBinding binding = ChatItemGifBinding.bind(parentView.findViewById(R.id.contentLayout));
        // The cast relies on the message content having been decoded as StickerContent.
        StickerContent content = (StickerContent) uiChatMsgItemEntity.wkMsg.baseContentMsgModel;
        // getShowUrl turns the stored server path into the address that Glide loads.
        GlideUtils.getInstance().showImg(context, WKApiConfig.getShowUrl(content.path), binding.imageView);
        // Registers the base provider's long-press handling on the image layout, since this item
        // has no bubble to carry it.
        addLongClick(binding.gifLayout, uiChatMsgItemEntity);
    }

    @Override
    public int getItemViewType() {
        return 12;
    }
}
