/*
 * Trims the entered name, rejects an empty one with a toast and otherwise sends it to the server.
 * Only a 200 reply updates the saved user's name and goes on to the home screen. Any other code
 * shows the server's message and leaves the form open for another try.
 */
package com.chat.login.ui;

import android.text.TextUtils;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.R;
import com.chat.login.databinding.ActPerfectUserInfoLayoutBinding;
import com.chat.login.service.LoginModel;

/**
 * Completes the profile after sign-up: the display name, which is required, is saved on the server
 * and in the session, then the home screen opens.
 */
public class PerfectUserInfoActivity extends WKBaseActivity<ActPerfectUserInfoLayoutBinding> {

    @Override
    protected ActPerfectUserInfoLayoutBinding getViewBinding() {
        return ActPerfectUserInfoLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.perfect_user_info);
    }

    @Override
    protected void initListener() {
        wkVBinding.sureBtn.setOnClickListener(v -> {
            String name = wkVBinding.nameEt.getText() == null ? "" : wkVBinding.nameEt.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast(R.string.input_name);
                return;
            }
            // Disabling the button until the reply arrives blocks a second submission. It is
            // enabled again on every reply, success or failure.
            wkVBinding.sureBtn.setEnabled(false);
            LoginModel.getInstance().updateName(name, (code, msg) -> {
                wkVBinding.sureBtn.setEnabled(true);
                if (code != 200) {
                    showToast(msg);
                    return;
                }
                // The cached user is changed and saved again, so the session holds the new name
                // without fetching it.
                UserInfoEntity user = WKConfig.getInstance().getUserInfo();
                user.name = name;
                WKConfig.getInstance().saveUserInfo(user);
                WKLoginActivity.enterHome();
                finish();
            });
        });
    }
}
