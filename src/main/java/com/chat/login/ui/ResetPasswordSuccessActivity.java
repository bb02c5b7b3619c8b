/*
 * Confirmation screen shown after a password reset, whose single button returns to the login
 * screen. The intent flags reuse a login instance already in the task rather than stacking a new
 * one on top.
 */
package com.chat.login.ui;

import android.content.Intent;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.login.databinding.ActResetPasswordSuccessBinding;

public class ResetPasswordSuccessActivity extends WKBaseActivity<ActResetPasswordSuccessBinding> {

    @Override
    protected ActResetPasswordSuccessBinding getViewBinding() {
        return ActResetPasswordSuccessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setTitle(TextView titleTv) {

    }

    @Override
    protected void initListener() {
        wkVBinding.returnLoginBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, WKLoginActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, a login instance already in the task has everything
            // above it cleared and gets the intent through onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        });
    }
}
