/*
 * Lists the user's followed personal channels with a checkbox each and returns the checked ones to
 * a ChooseContactsMenu callback. start puts the menu in a static field, initPresenter moves it
 * into the instance and clears the static, and initView reads it, so initView relies on
 * initPresenter having run first. Taps add or remove entries in chosen under the menu's
 * canDeselect, maxCount and singleChoice rules. Confirming with the right-hand text, or making the
 * first pick in single-choice mode, passes chosen's values in tap order to chooseBack and closes
 * the screen.
 */
package com.chat.uikit.contacts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.entity.ChooseContactsMenu;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActChooseChatLayoutBinding;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks friends (endpoint "choose_contacts"): the followed user channels, the menu's selected ones
 * checked; confirming hands the checked ones to the menu's callback.
 */
public class ChooseContactsActivity extends WKBaseActivity<ActChooseChatLayoutBinding> {
    // The menu carries a callback, which an Intent cannot: it waits here for the screen it opens.
    private static ChooseContactsMenu pendingMenu;
    /**
     * Null if the screen was opened without start or the static had already been taken; initView
     * then finishes straight away.
     */
    private ChooseContactsMenu menu;
    /** Checked channels by uid, in the order checked. */
    private final Map<String, WKChannel> chosen = new LinkedHashMap<>();

    /**
     * If start is called again before the first screen is created, the new menu replaces the
     * pending one and the earlier menu's callback is never called.
     */
    public static void start(Context context, ChooseContactsMenu menu) {
        pendingMenu = menu;
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a Context that is not an Activity.
        context.startActivity(new Intent(context, ChooseContactsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected ActChooseChatLayoutBinding getViewBinding() {
        return ActChooseChatLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        // Clearing the static right after reading it stops it from holding the menu and its
        // callback, and stops a later opening of this screen from reusing the same menu.
        menu = pendingMenu;
        pendingMenu = null;
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.choose_contacts);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.sure);
    }

    @Override
    protected void initView() {
        if (menu == null) {
            finish();
            return;
        }
        // The friend list is read once here and is not refreshed while the screen is open.
        List<WKChannel> friends = WKIM.getInstance().getChannelManager().getWithFollowAndStatus(WKChannelType.PERSONAL, 1, 1);
        // Preselected channels start out checked. A preselected channel that is not among the
        // friends stays in chosen and is still returned, although no row shows it.
        if (menu.selected != null) for (WKChannel channel : menu.selected) chosen.put(channel.channelID, channel);
        BaseQuickAdapter<WKChannel, BaseViewHolder> adapter = new BaseQuickAdapter<WKChannel, BaseViewHolder>(R.layout.item_choose_chat_layout, friends) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, WKChannel channel) {
                // A non-empty remark is shown in place of the channel name.
                holder.setText(R.id.nameTv, TextUtils.isEmpty(channel.channelRemark) ? channel.channelName : channel.channelRemark);
                ((AvatarView) holder.getView(R.id.avatarView)).showAvatar(channel);
                ((CheckBox) holder.getView(R.id.chooseCb)).setChecked(chosen.containsKey(channel.channelID));
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> {
            WKChannel channel = friends.get(position);
            // Compares by channelID to tell whether the tapped channel was preselected by the
            // menu.
            boolean wasSelected = menu.selected != null && menu.selected.stream().anyMatch(c -> c.channelID.equals(channel.channelID));
            if (chosen.containsKey(channel.channelID)) {
                // A checked row is unchecked unless it was preselected and the menu forbids
                // deselecting. For example, with canDeselect false and wasSelected true, the tap
                // changes nothing.
                if (menu.canDeselect || !wasSelected) chosen.remove(channel.channelID);
            } else if (chosen.size() < menu.maxCount) {
                chosen.put(channel.channelID, channel);
                if (menu.singleChoice) {
                    // In single-choice mode the first new pick confirms at once; the row refresh
                    // is skipped because the screen is closing.
                    rightLayoutClick();
                    return;
                }
            }
            adapter.notifyItemChanged(position);
        });
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void rightLayoutClick() {
        // chosen's values are copied into a new list, so the callback's list does not follow any
        // later change to chosen.
        menu.chooseBack.onBack(new ArrayList<>(chosen.values()));
        finish();
    }
}
