package com.chat.uikit.user.security;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActRealNameVerificationLayoutBinding;
import com.chat.uikit.user.security.entity.RealNameStatus;
import com.chat.uikit.user.service.UserModel;

/**
 * The real-name verification screen: the account's current verification state, and the form while
 * the server lets the account submit (otherwise the masked record it holds).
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
    protected void initListener() {
        wkVBinding.submitBtn.setOnClickListener(v -> {
            // Fields are checked in this order, and the first one that is empty after trimming is
            // reported; for example, a name of only spaces counts as empty.
            for (EditText field : new EditText[]{wkVBinding.realNameEt, wkVBinding.idNumberEt, wkVBinding.phoneEt}) {
                if (TextUtils.isEmpty(field.getText().toString().trim())) {
                    // The field's hint doubles as the message saying what is missing.
                    showToast(field.getHint().toString());
                    return;
                }
            }
            // Stays disabled until the server answers.
            wkVBinding.submitBtn.setEnabled(false);
            UserModel.getInstance().submitRealName(wkVBinding.realNameEt.getText().toString().trim(),
                    wkVBinding.idNumberEt.getText().toString().trim(),
                    wkVBinding.phoneEt.getText().toString().trim(), (code, msg) -> {
                        // Views are not touched once the screen is going away; the button is then
                        // left disabled.
                        if (isFinishing() || isDestroyed()) return;
                        wkVBinding.submitBtn.setEnabled(true);
                        if (code != 200) {
                            showToast(msg);
                            return;
                        }
                        showToast(R.string.real_name_submitted);
                        // Reloads the status, so the form hides if the server no longer allows a
                        // submission.
                        initData();
                    });
        });
    }

    @Override
    protected void initData() {
        UserModel.getInstance().getRealNameStatus((code, msg, status) -> {
            // On failure the screen stays as the layout drew it.
            if (isFinishing() || isDestroyed() || code != 200 || status == null) return;
            show(status);
        });
    }

    private void show(RealNameStatus status) {
        wkVBinding.statusTv.setText(status.status_text);
        wkVBinding.reasonTv.setText(status.reject_reason);
        // The form and the identity text show in turn: the form while can_submit is true, the
        // masked record otherwise.
        wkVBinding.formLayout.setVisibility(status.can_submit ? View.VISIBLE : View.GONE);
        wkVBinding.identityTv.setVisibility(status.can_submit ? View.GONE : View.VISIBLE);
        // The text is filled even while hidden, with the masked name, ID number and mobile in that
        // order.
        wkVBinding.identityTv.setText(getString(R.string.real_name_identity, status.masked_real_name,
                status.masked_id_number, status.masked_mobile));
    }
}
