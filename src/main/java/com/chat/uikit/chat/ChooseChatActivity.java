/*
 * start parks the menu in a static field and launches the screen, and initPresenter moves it into
 * the instance and clears the static copy. initView then builds one list from personal and group
 * conversations, newest first, and gives an unknown channel a bare WKChannel so it still gets a
 * row. Tapping a row toggles it in chosen. The right button hands a copy of chosen to the menu's
 * callback and closes the screen.
 */
package com.chat.uikit.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActChooseChatLayoutBinding;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKConversationMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the chats a message goes to (endpoint "chat_show_choose_chat"): the conversations, newest
 * first; confirming hands the chosen channels to the menu's callback.
 */
public class ChooseChatActivity extends WKBaseActivity<ActChooseChatLayoutBinding> {
    // The menu carries a callback, which an Intent cannot: it waits here for the screen it opens.
    private static ChooseChatMenu pendingMenu;
    /**
     * Null when the screen was opened without start; initView then finishes at once.
     */
    private ChooseChatMenu menu;
    /**
     * Kept in tap order; contains and remove compare entries with WKChannel.equals.
     */
    private final List<WKChannel> chosen = new ArrayList<>();

    public static void start(Context context, ChooseChatMenu menu) {
        // Read and cleared by initPresenter of the screen this call opens.
        pendingMenu = menu;
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen.
        context.startActivity(new Intent(context, ChooseChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected ActChooseChatLayoutBinding getViewBinding() {
        return ActChooseChatLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        menu = pendingMenu;
        // Clearing it keeps a later launch that skips start from picking up this callback.
        pendingMenu = null;
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.choose_chat);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.sure);
    }

    @Override
    protected void initView() {
        // Without a menu there is no callback to report to, so the screen closes before building
        // its list.
        if (menu == null) {
            finish();
            return;
        }
        List<WKConversationMsg> conversations = new ArrayList<>(WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.PERSONAL));
        conversations.addAll(WKIM.getInstance().getConversationManager().getWithChannelType(WKChannelType.GROUP));
        // Descending by lastMsgTimestamp: a conversation at 300 comes before one at 200.
        conversations.sort((a, b) -> Long.compare(b.lastMsgTimestamp, a.lastMsgTimestamp));
        List<WKChannel> channels = new ArrayList<>();
        for (WKConversationMsg conversation : conversations) {
            WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(conversation.channelID, conversation.channelType);
            channels.add(channel != null ? channel : new WKChannel(conversation.channelID, conversation.channelType));
        }
        BaseQuickAdapter<WKChannel, BaseViewHolder> adapter = new BaseQuickAdapter<WKChannel, BaseViewHolder>(R.layout.item_choose_chat_layout, channels) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, WKChannel channel) {
                // Same remark, then name, then id order as ChatConversationAdapter.displayName.
                String name = !TextUtils.isEmpty(channel.channelRemark) ? channel.channelRemark
                        : !TextUtils.isEmpty(channel.channelName) ? channel.channelName : channel.channelID;
                holder.setText(R.id.nameTv, name);
                ((AvatarView) holder.getView(R.id.avatarView)).showAvatar(channel);
                ((CheckBox) holder.getView(R.id.chooseCb)).setChecked(chosen.contains(channel));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            WKChannel channel = channels.get(position);
            // remove returns false when the channel was not chosen, so one tap adds it and the
            // next removes it.
            if (!chosen.remove(channel)) chosen.add(channel);
            // Redraws only this row, whose checkbox convert reads from chosen.
            adapter.notifyItemChanged(position);
        });
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void rightLayoutClick() {
        // With nothing chosen the button does nothing and the screen stays open.
        if (chosen.isEmpty()) return;
        // The callback gets a new list, not the chosen field itself.
        menu.mChatChooseContacts.iChatChoose.onResult(new ArrayList<>(chosen));
        finish();
    }
}
