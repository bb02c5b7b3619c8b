/*
 * Lets the signed-in user permanently cancel their account, which takes three steps: tick the
 * agreement checkbox, confirm a warning dialog, then type the login password. initView reads the
 * cached user info once into userInfo. That field later supplies the uid for the destroy request.
 * The agreement label inside the specification text becomes a tappable link to the bundled user
 * agreement page. On a 200 reply the user is logged out; any other reply shows the server's
 * message.
 */
package com.chat.uikit.user.security;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.NormalClickableContent;
import com.chat.base.ui.components.NormalClickableSpan;
import com.chat.base.utils.WKCommonUtils;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.base.utils.language.WKMultiLanguageUtil;
import com.chat.uikit.R;
import com.chat.uikit.WKUIKitApplication;
import com.chat.uikit.databinding.ActAccountCancellationLayoutBinding;

public class AccountCancellationActivity extends WKBaseActivity<ActAccountCancellationLayoutBinding> {

    /**
     * Set in initView before any listener can fire; showCancellationPassword reads its uid when
     * the password is submitted.
     */
    UserInfoEntity userInfo;

    @Override
    protected ActAccountCancellationLayoutBinding getViewBinding() {
        return ActAccountCancellationLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.destroy_account);
    }

    @Override
    protected void initView() {
        userInfo = WKConfig.getInstance().getUserInfo();
        // Only a masked form of the phone number is shown, produced by hidePhoneNum.
        wkVBinding.tvNum.setText(WKCommonUtils.hidePhoneNum(userInfo.phone));
        wkVBinding.userAgreementTv.setTextColor(Theme.colorAccount);
        wkVBinding.userAgreementTv.setOnClickListener(v -> {

            if (WKMultiLanguageUtil.getInstance().getSwitchType().equals("cn")) {
                showWebView("file:///android_asset/legal/user_agreement.html");
            } else {
                showWebView("file:///android_asset/legal/user_agreement.html");
            }
        });
        // Tapping the label text flips the checkbox, so the whole row works as one control.
        wkVBinding.myTv.setOnClickListener(v -> wkVBinding.checkbox.setChecked(!wkVBinding.checkbox.isChecked()));
        // Must run before the setText below, because it reads the plain layout text that the span
        // is then built on.
        String privacyContent = (String) wkVBinding.destroyAccountSpecificationTv.getText();
        SpannableStringBuilder privacySpan = new SpannableStringBuilder(privacyContent);
        String serviceStr = getString(R.string.label_user_agreement);
        // Example: for content "Read the User Agreement" and label "User Agreement", serviceIndex
        // is 9 and the span covers 9 to 23. Only a positive index makes a link; otherwise the text
        // is left as it was.
        int serviceIndex = privacyContent.indexOf(serviceStr);
        if (serviceIndex > 0) {
            privacySpan.setSpan(new NormalClickableSpan(false, getColor(R.color.colorAccent), new NormalClickableContent(NormalClickableContent.NormalClickableTypes.Other, serviceStr), v -> {
                if (WKMultiLanguageUtil.getInstance().getSwitchType().equals("cn")) {
                    showWebView("file:///android_asset/legal/user_agreement.html");
                } else {
                    showWebView("file:///android_asset/legal/user_agreement.html");
                }
            }), serviceIndex, serviceIndex + serviceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the span would only be coloured, and taps would not reach
            // its click handler.
            wkVBinding.destroyAccountSpecificationTv.setMovementMethod(LinkMovementMethod.getInstance());
            wkVBinding.destroyAccountSpecificationTv.setText(privacySpan);
        }
        wkVBinding.cancellationBtn.setOnClickListener(v -> {
            // First gate: the request cannot start until the agreement checkbox is ticked.
            if (!wkVBinding.checkbox.isChecked()) {
                showToast(getString(R.string.plz_check_user_agreement));
                return;
            }
      // Second gate: the back button has no listener and only dismisses the dialog. Only continue
      // moves on to the password prompt.
      new AlertDialog.Builder(this)
          .setTitle(R.string.cancellation_policy_title)
          .setMessage(R.string.cancellation_policy_warning)
          .setNegativeButton(R.string.cancellation_policy_back, null)
          .setPositiveButton(R.string.cancellation_policy_continue, (dialog, witch) -> {
            showCancellationPassword();
          })
          .show();
        });
    }

    private void showCancellationPassword() {
        WKDialogUtils.getInstance().showInputDialog(this, getString(R.string.hint_login_pwd), "", "", "", 100, new WKDialogUtils.IInputDialog() {
            @Override
            public void onResult(String pwd) {
                // Sends the typed password as entered, together with the uid cached in initView.
                SecurityModel.getInstance().accountDestroy(userInfo.uid, pwd, (code, msg) -> {
                    if (200 == code) {    //注销成果
                        // Success ends the session through the application's logout path instead
                        // of just finishing this screen.
                        WKUIKitApplication.getInstance().exitLogin(0);
                    } else {
                        WKToastUtils.getInstance().showToast(msg);
                    }
                });
            }
        });
    }
}
