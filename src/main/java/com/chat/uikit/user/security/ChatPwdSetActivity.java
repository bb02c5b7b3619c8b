/*
 * Sets a separate chat password once the user re-enters the login password. One shared TextWatcher
 * on all three fields calls checkStatus, which enables submit only when none of them is empty. On
 * submit, the two chat password entries must be equal. The chat password is then digested together
 * with the current uid, and that digest is sent along with the plain login password. A 200 reply
 * stores the same digest in local config and closes the screen.
 */
package com.chat.uikit.user.security;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.net.ICommonListener;
import com.chat.base.ui.Theme;
import com.chat.base.utils.WKCommonUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActChatPwdLayoutBinding;

public class ChatPwdSetActivity extends WKBaseActivity<ActChatPwdLayoutBinding> {
    @Override
    protected ActChatPwdLayoutBinding getViewBinding() {
        return ActChatPwdLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.chat_pwd_title);
    }

    @Override
    protected void initView() {
        // Tints the submit button background with the theme accent colour.
        wkVBinding.submitBtn.getBackground().setTint(Theme.colorAccount);
        // One watcher instance serves all three fields, so any edit re-checks every field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkStatus();
            }
        };
        wkVBinding.loginPwdEt.addTextChangedListener(watcher);
        wkVBinding.chatPwdEt.addTextChangedListener(watcher);
        wkVBinding.chatPwdEtConfirm.addTextChangedListener(watcher);
        wkVBinding.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chatPwd = wkVBinding.chatPwdEt.getText().toString();
                String confirmPwd =  wkVBinding.chatPwdEtConfirm.getText().toString();
                String loginPwd =  wkVBinding.loginPwdEt.getText().toString();
                // Emptiness alone only disables the button; this is the only place where the two
                // chat password entries are compared.
                if (TextUtils.isEmpty(confirmPwd) || !confirmPwd.equals(chatPwd)) {
                    WKToastUtils.getInstance().showToast(getString(com.chat.base.R.string.toast_chat_pwd_not_match));
                } else {

                    // The digest input is the password followed by the uid: password "1234" with
                    // uid "u1" gives "1234u1". The result therefore depends on the account as well
                    // as the password.
                    String digested = WKCommonUtils.digest(confirmPwd+ WKConfig.getInstance().getUid());
                    SecurityModel.getInstance().chatPwdSet(digested, loginPwd, new ICommonListener() {
                        @Override
                        public void onResult(int code, String msg) {
                            if (200 == code) {
                                // Keeps the locally cached chat password equal to the digest the
                                // server accepted.
                                WKConfig.getInstance().updateUserChatPwd(digested);
                                finish();
                            } else {
                                WKToastUtils.getInstance().showToast(msg);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Checks only that all three fields are non-empty, not whether they match. Disabled state is
     * shown at alpha 0.2.
     */
    private void checkStatus() {
        String loginPwd = wkVBinding.loginPwdEt.getText().toString();
        String chatPwd = wkVBinding.chatPwdEt.getText().toString();
        String confirmPwd = wkVBinding.chatPwdEtConfirm.getText().toString();

        if (TextUtils.isEmpty(loginPwd)||TextUtils.isEmpty(chatPwd) || TextUtils.isEmpty(confirmPwd)) {
            wkVBinding.submitBtn.setAlpha(0.2f);
            wkVBinding.submitBtn.setEnabled(false);
        } else {
            wkVBinding.submitBtn.setAlpha(1f);
            wkVBinding.submitBtn.setEnabled(true);
        }
    }
}
