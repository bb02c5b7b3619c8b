/*
 * Shows another user's details: the name and avatar from their personal channel, a button that
 * opens a chat with them, and a toggle that puts them on or takes them off the signed-in user's
 * blacklist. initPresenter reads the uid before initView uses it. initData loads the blacklist
 * once to set the toggle's label. The field blacklisted, set only through showBlacklisted, keeps
 * that label and the next request in step.
 */
package com.chat.uikit.user;

import android.text.TextUtils;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.uikit.R;
import com.chat.uikit.chat.manager.WKIMUtils;
import com.chat.uikit.databinding.ActUserDetailLayoutBinding;
import com.chat.uikit.user.security.SecurityModel;
import com.chat.uikit.user.security.entity.UserBlackListEntity;
import com.chat.uikit.user.service.UserModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

/**
 * A user's details (extra "uid"): name and avatar from the user's channel, a message to them, and
 * their place on the blacklist; a change of that place answers RESULT_OK.
 */
public class UserDetailActivity extends WKBaseActivity<ActUserDetailLayoutBinding> {
    private String uid;
    /**
     * False until the blacklist arrives, so a tap before then asks to add the user.
     */
    private boolean blacklisted;

    @Override
    protected ActUserDetailLayoutBinding getViewBinding() {
        return ActUserDetailLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.user_detail);
    }

    @Override
    protected void initPresenter() {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected void initView() {
        wkVBinding.refreshLayout.setEnableRefresh(false);
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(uid, WKChannelType.PERSONAL);
        // The shown name is the remark when set, else the channel name; for example, remark "Ann"
        // wins over name "Anna". Without a cached channel the raw uid is shown.
        String name = channel == null ? uid
                : !TextUtils.isEmpty(channel.channelRemark) ? channel.channelRemark : channel.channelName;
        wkVBinding.nameTv.setText(name);
        wkVBinding.avatarView.showAvatar(uid, WKChannelType.PERSONAL);
    }

    @Override
    protected void initListener() {
        wkVBinding.sendMsgBtn.setOnClickListener(v -> WKIMUtils.getInstance().startChatActivity(
                new ChatViewMenu(this, uid, WKChannelType.PERSONAL, 0, false)));
        wkVBinding.pushBlackLayout.setOnClickListener(v -> {
            // Disabled while a request runs, so a second tap cannot send the same stale flag
            // twice; any answer enables it again.
            wkVBinding.pushBlackLayout.setEnabled(false);
            UserModel.getInstance().setBlacklisted(uid, !blacklisted, (code, msg) -> {
                wkVBinding.pushBlackLayout.setEnabled(true);
                if (code != 200) {
                    showToast(msg);
                    return;
                }
                // Set on every successful change, even one that is later undone, so the caller
                // sees RESULT_OK whenever a request succeeded.
                setResult(RESULT_OK);
                showBlacklisted(!blacklisted);
            });
        });
    }

    @Override
    protected void initData() {
        SecurityModel.getInstance().getMineUserBlackList((code, msg, list) -> {
            // On failure or a null list, the label keeps its layout default and blacklisted stays
            // false.
            if (code != 200 || list == null) return;
            boolean found = false;
            // Scans the whole list without stopping, so a repeated entry gives the same result.
            for (UserBlackListEntity item : list) found |= TextUtils.equals(item.uid, uid);
            showBlacklisted(found);
        });
    }

    private void showBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
        wkVBinding.blacklistTv.setText(blacklisted ? R.string.pull_out_black_list : R.string.push_black_list);
    }
}
