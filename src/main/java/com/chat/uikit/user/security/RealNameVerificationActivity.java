package com.chat.uikit.user.security;

import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActRealNameVerificationLayoutBinding;
import com.chat.uikit.user.service.UserModel;

/**
 * The real-name verification screen; shows the account's current verification state.
 */
public class RealNameVerificationActivity extends WKBaseActivity<ActRealNameVerificationLayoutBinding> {

    @Override
    protected ActRealNameVerificationLayoutBinding getViewBinding() {
        return ActRealNameVerificationLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.real_name_verification);
    }

    @Override
    protected void initData() {
        UserModel.getInstance().getRealNameStatus((code, msg, status) -> {
            if (isFinishing() || isDestroyed() || code != 200 || status == null) return;
            wkVBinding.statusTv.setText(status.status_text);
            wkVBinding.reasonTv.setText(status.reject_reason);
        });
    }
}
