/*
 * Resets the six-digit payment password after SMS verification. The send button requests a code
 * and then counts down 60 seconds before it can be pressed again. submit checks the inputs
 * locally, verifies the code through UserModel, and only then calls resetPayPassword, finishing
 * the screen on success. Each server callback returns early once the activity is finishing or
 * destroyed.
 */
package com.chat.uikit.user.security;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.ui.Theme;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActPayPwdManagerLayoutBinding;
import com.chat.uikit.user.service.UserModel;

public class PayPwdManageActivity extends WKBaseActivity<ActPayPwdManagerLayoutBinding> {
    /**
     * Assigned only after a code is sent successfully. It is cancelled in onDestroy so its ticks
     * stop updating views.
     */
    private CountDownTimer smsTimer;

    @Override
    protected ActPayPwdManagerLayoutBinding getViewBinding() {
        return ActPayPwdManagerLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.pay_pwd_manage_title);
    }

    @Override
    protected void initView() {
        wkVBinding.sureBtn.getBackground().setTint(Theme.colorAccount);
    }

    @Override
    protected void initListener() {
        wkVBinding.sureBtn.setOnClickListener(v -> submit());
        wkVBinding.sendCodeBtn.setOnClickListener(v -> {
            // Stays disabled until the request fails or the countdown ends, so only one code
            // request or countdown is active at a time.
            wkVBinding.sendCodeBtn.setEnabled(false);
            UserModel.getInstance().sendPayPasswordCode((code, msg) -> {
                if (isFinishing() || isDestroyed()) return;
                if (code != 200) {
                    wkVBinding.sendCodeBtn.setEnabled(true);
                    showToast(msg);
                    return;
                }
                showToast(R.string.sms_code_sent);
                // Ticks once a second for 60 seconds. millisUntilFinished / 1000 truncates, so
                // 59500 ms shows as 59s.
                smsTimer = new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        wkVBinding.sendCodeBtn.setText((millisUntilFinished / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        wkVBinding.sendCodeBtn.setEnabled(true);
                        wkVBinding.sendCodeBtn.setText(R.string.send_sms_code);
                    }
                }.start();
            });
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no tick or finish callback runs on a destroyed
        // screen.
        if (smsTimer != null) smsTimer.cancel();
        super.onDestroy();
    }

    private void submit() {
        String code = wkVBinding.smsCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.sms_verification_code);
            return;
        }
        // The passwords are not trimmed, so a leading or trailing space makes them fail the
        // six-digit rule.
        String pwd = wkVBinding.newPwdEt.getText().toString();
        String confirmPwd = wkVBinding.confirmPwdEt.getText().toString();
        // Requires exactly six digits. For example, 12345 or 12345a is rejected before any request
        // is made.
        if (!pwd.matches("^[0-9]{6}$")) {
            showToast(R.string.pay_password_rule);
            return;
        }
        if (!TextUtils.equals(pwd, confirmPwd)) {
            showToast(R.string.pay_password_mismatch);
            return;
        }
        // Disabled across both requests. A failed verification or the reset reply re-enables it.
        wkVBinding.sureBtn.setEnabled(false);
        UserModel.getInstance().verifyPayPasswordCode(code, (resultCode, msg) -> {
            if (isFinishing() || isDestroyed()) return;
            if (resultCode != 200) {
                wkVBinding.sureBtn.setEnabled(true);
                showToast(msg);
                return;
            }
            // The reset runs only after the code is accepted, and it sends the pwd captured when
            // submit ran.
            resetPassword(pwd);
        });
    }

    private void resetPassword(String pwd) {
        UserModel.getInstance().resetPayPassword(pwd, (code, msg) -> {
            if (isFinishing() || isDestroyed()) return;
            // Re-enabled before the result is checked so a failed reset can be retried.
            wkVBinding.sureBtn.setEnabled(true);
            if (code != 200) {
                showToast(msg);
                return;
            }
            showToast(R.string.pay_password_updated);
            finish();
        });
    }
}
