/*
 * Binds saved account records to list rows. Each row shows the record's display name, short code
 * and avatar. A selection marker appears only on the row whose uid matches the currently logged-in
 * user.
 */
package com.chat.uikit.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.AccountRecordItem;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;

import java.util.List;

public class ChangeAccountItemAdapter extends BaseQuickAdapter<AccountRecordItem, BaseViewHolder> {
    Activity activityT;
    public ChangeAccountItemAdapter(List<AccountRecordItem> data,Activity activityT) {
        super(R.layout.item_account_list_layout, data);
        this.activityT = activityT;
    }

    @Override
    protected void convert(BaseViewHolder holder, AccountRecordItem itemEntity) {
        holder.setText(R.id.userNameTV,itemEntity.displayName);
        holder.setText(R.id.imShortTV, itemEntity.imShort);
        // The current user is read again on every bind, so a rebind after switching accounts moves
        // the marker to the new account's row.
        UserInfoEntity userInfoEntity = WKConfig.getInstance().getUserInfo();
        AvatarView imageIV = holder.getView(R.id.userImage1IV);

        View checkAccountLayout = holder.getView(R.id.selectAccountLayout);
        // TextUtils.equals treats two null uids as equal and a single null as unequal.
        checkAccountLayout.setVisibility(TextUtils.equals(itemEntity.uid, userInfoEntity.uid) ? View.VISIBLE : View.GONE);

        WKApiConfig.getAvatarUrl(itemEntity.uid);

        imageIV.showAvatar(itemEntity.uid, (byte)1);
    }
}
