/*
 * Grid adapter that draws each background option and its selection border.
 */
package com.chat.uikit.chat.settings;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.R;

import java.util.List;

public class ChatBgSettingAdapter  extends BaseQuickAdapter<ChatBgSetting, BaseViewHolder> {

    public ChatBgSettingAdapter(List<ChatBgSetting> data) {
        super(R.layout.item_chat_bg_setting, data);
    }
    public ChatBgSettingAdapter() {
        super(R.layout.item_chat_bg_setting);
    }
    @Override
    protected void convert(BaseViewHolder holder, ChatBgSetting item) {
        // The item layout's ivChatBg must be an ImageView for this cast to work.
        ChatBgManager.bindChatBgView(getContext(), (ImageView) holder.findView(R.id.ivChatBg),item);
        FrameLayout frameLayout=holder.findView(R.id.fryChatBg);
        // Selected rows get a blue stroke, and the unselected default row keeps a gray stroke.
        // Every other row has its background cleared with 0, so a recycled cell loses any old
        // border.
        if (item.selected)
            frameLayout.setBackgroundResource(R.drawable.stroke_bg_blue);
        else {
            if (item.index==0) frameLayout.setBackgroundResource(R.drawable.stroke_bg_gray);
            else frameLayout.setBackgroundResource(0);
        }
    }
}
