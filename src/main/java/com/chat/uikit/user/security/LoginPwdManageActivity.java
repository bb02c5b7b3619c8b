/*
 * Changes the login password, or sets one for the first time, depending on whether the server
 * reports that a password exists. loadPasswordStatus picks the mode: with a password the form asks
 * for the current one, without one it asks for an SMS code sent to the masked phone. checkStatus
 * enables confirm only after the status has loaded and the mode's credential and both new-password
 * fields are filled. submit validates locally, then calls the matching UserModel request. On
 * success it clears biometric login data, empties the fields and shows a success panel. A
 * 60-second countdown throttles SMS resends.
 */
package com.chat.uikit.user.security;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.security.BiometricLoginManager;
import com.chat.base.ui.Theme;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActLoginPwdManagerLayoutBinding;
import com.chat.uikit.user.service.UserModel;

public class LoginPwdManageActivity extends WKBaseActivity<ActLoginPwdManagerLayoutBinding> {

    /**
     * Kept so a running countdown can be replaced on resend or cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Assumes an existing password until loadPasswordStatus reports otherwise. Until then
     * statusLoaded keeps confirm disabled anyway.
     */
    private boolean hasPassword = true;
    /**
     * Becomes true only after a successful status load, so confirm cannot be enabled before the
     * mode is known.
     */
    private boolean statusLoaded;

    @Override
    protected ActLoginPwdManagerLayoutBinding getViewBinding() {
        return ActLoginPwdManagerLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.login_pwd_manage_title);
    }

    @Override
    protected void initView() {
        // Confirm starts disabled and faded; checkStatus is the only place that enables it.
        wkVBinding.sureBtn.setEnabled(false);
        wkVBinding.sureBtn.setAlpha(0.35f);
        wkVBinding.sureBtn.getBackground().setTint(Theme.colorAccount);
        wkVBinding.successBtn.getBackground().setTint(Theme.colorAccount);
        wkVBinding.sendSmsBtn.getBackground().setTint(Theme.colorAccount);
        loadPasswordStatus();
    }

    @Override
    protected void initListener() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkStatus();
            }
        };
        wkVBinding.currentPwdEt.addTextChangedListener(watcher);
        wkVBinding.newPwdEt.addTextChangedListener(watcher);
        wkVBinding.confirmPwdEt.addTextChangedListener(watcher);
        wkVBinding.smsCodeEt.addTextChangedListener(watcher);
        wkVBinding.sureBtn.setOnClickListener(v -> submit());
        wkVBinding.sendSmsBtn.setOnClickListener(v -> sendSmsCode());
        wkVBinding.successBtn.setOnClickListener(v -> finish());
    }

    private void checkStatus() {
        // The credential depends on the mode. For example, with hasPassword false, an SMS code
        // "123456" and both new fields filled, confirm is enabled even though the current-password
        // field is empty.
        boolean hasCredential = hasPassword
                ? !TextUtils.isEmpty(wkVBinding.currentPwdEt.getText())
                : !TextUtils.isEmpty(wkVBinding.smsCodeEt.getText());
        boolean enable = statusLoaded
                && hasCredential
                && !TextUtils.isEmpty(wkVBinding.newPwdEt.getText())
                && !TextUtils.isEmpty(wkVBinding.confirmPwdEt.getText());
        wkVBinding.sureBtn.setAlpha(enable ? 1f : 0.35f);
        wkVBinding.sureBtn.setEnabled(enable);
    }

    private void submit() {
        String currentPwd = wkVBinding.currentPwdEt.getText().toString();
        String newPwd = wkVBinding.newPwdEt.getText().toString();
        String confirmPwd = wkVBinding.confirmPwdEt.getText().toString();
        // Length must be 8 to 20 inclusive: 7 characters is rejected, 20 is accepted.
        if (newPwd.length() < 8 || newPwd.length() > 20) {
            showToast(R.string.login_password_rule);
            return;
        }
        // Checked only in password mode; in SMS mode there is no current password to compare.
        if (hasPassword && TextUtils.equals(currentPwd, newPwd)) {
            showToast(R.string.new_password_must_differ);
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast(R.string.new_password_mismatch);
            return;
        }
        // Disabled during the request to block double submits; handleSubmitResult re-enables it on
        // failure.
        wkVBinding.sureBtn.setEnabled(false);
        if (hasPassword) {
            UserModel.getInstance().updateLoginPassword(currentPwd, newPwd,
                    (code, msg) -> handleSubmitResult(code, msg));
        } else {
            UserModel.getInstance().setLoginPasswordBySms(
                    wkVBinding.smsCodeEt.getText().toString(), newPwd,
                    (code, msg) -> handleSubmitResult(code, msg));
        }
    }

    private void handleSubmitResult(int code, String msg) {
        // On failure the button is re-enabled so the user can retry with the same input.
        if (code != 200) {
            wkVBinding.sureBtn.setEnabled(true);
            showToast(msg);
            return;
        }
        // After a successful change, calls BiometricLoginManager.clear before resetting the form.
        BiometricLoginManager.clear(this);
        // Each setText fires the watcher, so confirm becomes disabled again as the fields empty.
        wkVBinding.currentPwdEt.setText("");
        wkVBinding.newPwdEt.setText("");
        wkVBinding.confirmPwdEt.setText("");
        wkVBinding.smsCodeEt.setText("");
        wkVBinding.formLayout.setVisibility(View.GONE);
        wkVBinding.successLayout.setVisibility(View.VISIBLE);
    }

    private void loadPasswordStatus() {
        UserModel.getInstance().getLoginPasswordStatus((code, msg, status) -> {
            // On failure statusLoaded stays false, so confirm stays disabled however the fields
            // are filled.
            if (code != 200 || status == null) {
                showToast(msg);
                return;
            }
            statusLoaded = true;
            hasPassword = status.has_password;
            wkVBinding.currentPwdLayout.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
            wkVBinding.smsLayout.setVisibility(hasPassword ? View.GONE : View.VISIBLE);
            if (!hasPassword) {
                // A null or empty masked_phone becomes "", so the description string always gets a
                // value.
                String phone = TextUtils.isEmpty(status.masked_phone) ? "" : status.masked_phone;
                wkVBinding.smsPhoneTv.setText(getString(R.string.set_password_sms_desc, phone));
            }
            // Re-evaluates because the credential rule may have changed and fields may already be
            // filled.
            checkStatus();
        });
    }

    private void sendSmsCode() {
        // Stays disabled until the request fails or the countdown finishes.
        wkVBinding.sendSmsBtn.setEnabled(false);
        UserModel.getInstance().sendSetLoginPasswordCode((code, msg) -> {
            if (code != 200) {
                wkVBinding.sendSmsBtn.setEnabled(true);
                showToast(msg);
                return;
            }
            showToast(R.string.sms_code_sent);
            startCountdown();
        });
    }

    private void startCountdown() {
        // Cancels any earlier timer so two countdowns never update the button at once.
        if (countDownTimer != null) countDownTimer.cancel();
        // Runs 60000 ms with 1000 ms ticks. Integer division truncates, so 4500 ms left shows 4.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wkVBinding.sendSmsBtn.setText(getString(R.string.resend_sms_seconds, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                wkVBinding.sendSmsBtn.setEnabled(true);
                wkVBinding.sendSmsBtn.setText(R.string.send_sms_code);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from writing to this activity's views after it is destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
