/*
 * Sets or clears the lock-screen PIN held in the locally saved user info. Each entered PIN is
 * turned into a digest of PIN plus uid and compared only as that digest. Setting needs two equal
 * entries: the first is held in firstPwd, and a mismatch starts over. Clearing needs the current
 * PIN. Both end in save, which stores the info, tells other screens, and closes.
 */
package com.chat.uikit.user.security;

import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.utils.WKCommonUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActInputLockScreenPwdLayoutBinding;

/**
 * The lock-screen PIN: extra "type" 0 sets a new one (entered twice), 3 turns the existing one off
 * after it is entered. The PIN is kept as the digest of PIN + uid in the user info.
 */
public class ScreenLockPwdActivity extends WKBaseActivity<ActInputLockScreenPwdLayoutBinding> {
    /**
     * Any value other than 3, including the default 0, runs the setting flow.
     */
    private int type;
    /**
     * Null until the first entry of a new PIN, and again after a mismatch.
     */
    private String firstPwd;

    @Override
    protected ActInputLockScreenPwdLayoutBinding getViewBinding() {
        return ActInputLockScreenPwdLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.lock_screen_pwd);
    }

    @Override
    protected void initView() {
        type = getIntent().getIntExtra("type", 0);
        wkVBinding.lockScreenPwdTv.setText(type == 3 ? R.string.lock_screen_pwd_current : R.string.lock_screen_pwd_new);
    }

    @Override
    protected void initListener() {
        wkVBinding.pwdView.setOnInputFinish(pwd -> {
            UserInfoEntity user = WKConfig.getInstance().getUserInfo();
            // Adding the uid makes the same PIN give a different digest for each user.
            String digest = WKCommonUtils.digest(pwd + user.uid);
            // The field is cleared before every branch, so each entry starts empty.
            wkVBinding.pwdView.setText("");
            if (type == 3) {
                // An empty string is stored as the digest when the PIN is turned off.
                if (digest.equals(user.lock_screen_pwd)) save(user, "");
                else showToast(R.string.lock_screen_pwd_wrong);
            } else if (firstPwd == null) {
                firstPwd = digest;
                wkVBinding.lockScreenPwdTv.setText(R.string.lock_screen_pwd_again);
            } else if (firstPwd.equals(digest)) {
                save(user, digest);
            } else {
                firstPwd = null;
                wkVBinding.lockScreenPwdTv.setText(R.string.lock_screen_pwd_new);
                showToast(R.string.lock_screen_pwd_mismatch);
            }
        });
    }

    private void save(UserInfoEntity user, String lockScreenPwd) {
        user.lock_screen_pwd = lockScreenPwd;
        WKConfig.getInstance().saveUserInfo(user);
        // The endpoint call lets other screens reload the changed user info before this one
        // closes.
        EndpointManager.getInstance().invoke("user_info_refresh", null);
        finish();
    }
}
