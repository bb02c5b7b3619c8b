/*
 * Binds blocked-user entries to rows of the item_user_black_list layout, showing each entry's
 * display name and an avatar looked up by its uid.
 */
package com.chat.uikit.user.security.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.chat.uikit.user.security.entity.UserBlackListEntity;

public class BlackListUserAdapter extends BaseQuickAdapter<UserBlackListEntity, BaseViewHolder> {
    public BlackListUserAdapter() {
        super(R.layout.item_user_black_list);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final UserBlackListEntity item) {
        // Falls back to username when name is null or empty, so a user without a display name
        // still gets a label.
        String name = TextUtils.isEmpty(item.name) ? item.username : item.name;
        helper.setText(R.id.tvName, name);
        // 头像（个人频道）
        AvatarView avatarView = helper.getView(R.id.avatarView);
        avatarView.showAvatar(item.uid, (byte) 1);

    }

}
