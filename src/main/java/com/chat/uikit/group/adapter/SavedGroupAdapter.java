/*
 * Binds saved groups to the same row layout the created and joined list adapter uses, with the
 * same avatar by group number and the same remark-else-name rule.
 */
package com.chat.uikit.group.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.chat.uikit.group.GroupEntity;
import com.xinbida.wukongim.entity.WKChannelType;

/**
 * Rows of the saved group list; the row's contentLayout is what the list listens to.
 */
public class SavedGroupAdapter extends BaseQuickAdapter<GroupEntity, BaseViewHolder> {
    public SavedGroupAdapter() {
        super(R.layout.item_groups_manager_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GroupEntity item) {
        AvatarView avatarView = holder.getView(R.id.avatarView);
        // The avatar is keyed by group_no with the GROUP channel type, so it resolves a group's
        // avatar rather than a user's.
        avatarView.showAvatar(item.group_no, WKChannelType.GROUP);
        holder.setText(R.id.nameTv, TextUtils.isEmpty(item.remark) ? item.name : item.remark);
    }
}
