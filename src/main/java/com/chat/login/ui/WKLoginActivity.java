/*
 * Two tabs, phone and user name, each have their own form. The tab listener swaps which form is
 * visible, and login reads the mode back from that visibility. After local checks for the account,
 * the password and the agreement box, the account goes to LoginModel, with ZONE in front of a
 * phone number. A user saved without a name goes to profile completion and any other user to the
 * home screen. Extra "username" opens the prefilled user-name tab, and a long press on the logo
 * edits the API server.
 */
package com.chat.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.net.RetrofitUtils;
import com.chat.login.OtherDeviceLoginDialogView;
import com.chat.login.R;
import com.chat.login.UpdateApiDialog;
import com.chat.login.databinding.ActLoginLayoutBinding;
import com.chat.login.service.LoginModel;
import com.google.android.material.tabs.TabLayout;
import com.lxj.xpopup.XPopup;

import java.util.List;

/**
 * Sign-in with a phone number (with its zone) or a user name, and a password. Extra "from": 1 after
 * the account signed in on another device, 2 after a ban; the login screen then says so.
 */
public class WKLoginActivity extends WKBaseActivity<ActLoginLayoutBinding> {
    /**
     * Prefixed to a phone account before sign-in.
     */
    private static final String ZONE = "0086";

    @Override
    protected ActLoginLayoutBinding getViewBinding() {
        return ActLoginLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
    }

    @Override
    protected void initView() {
        hideTitleRightView();
        wkVBinding.tabLayout.addTab(wkVBinding.tabLayout.newTab().setText(R.string.login_by_phone));
        wkVBinding.tabLayout.addTab(wkVBinding.tabLayout.newTab().setText(R.string.login_by_username));
        // "0086".substring(2) is "86", so the label reads +86.
        wkVBinding.codeTv.setText("+" + ZONE.substring(2));
        showPhoneLogin(true);
        // An account chosen on the switch-account screen signs in again under its user name.
        String username = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username)) {
            // Both the tab and the form are switched, because the form's visibility is what
            // login() reads.
            wkVBinding.tabLayout.getTabAt(1).select();
            showPhoneLogin(false);
            wkVBinding.usernameEt.setText(username);
        }
        int from = getIntent().getIntExtra("from", 0);
        // Any other value, including the default 0, shows no dialog.
        if (from == 1 || from == 2) {
            new XPopup.Builder(this).asCustom(new OtherDeviceLoginDialogView(this, from)).show();
        }
    }

    private void showPhoneLogin(boolean phone) {
        wkVBinding.llyLoginPhonePwd.setVisibility(phone ? View.VISIBLE : View.GONE);
        wkVBinding.llyLoginUserNamePwd.setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        wkVBinding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the phone tab, since it was added first in initView.
                showPhoneLogin(tab.getPosition() == 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        wkVBinding.loginBtn.setOnClickListener(v -> login());
        // A long press on the logo points the app at another API server.
        wkVBinding.ivLogo.setOnLongClickListener(v -> {
            // The current host and port prefill the dialog. Uri.getPort returns -1 when the URL
            // has no port, and that shows as an empty field.
            Uri api = Uri.parse(WKApiConfig.baseUrl);
            new XPopup.Builder(this).asCustom(new UpdateApiDialog(this, api.getHost(),
                    api.getPort() < 0 ? "" : String.valueOf(api.getPort()), (ip, port) -> {
                WKApiConfig.baseUrl = "http://" + ip + (TextUtils.isEmpty(port) ? "" : ":" + port) + api.getPath();
                // Retrofit is rebuilt so that services created after this point use the new base
                // URL.
                RetrofitUtils.getInstance().resetRetrofit();
            })).show();
            return true;
        });
    }

    private void login() {
        boolean phone = wkVBinding.llyLoginPhonePwd.getVisibility() == View.VISIBLE;
        String account = text(phone ? wkVBinding.phoneEt : wkVBinding.usernameEt);
        String password = text(phone ? wkVBinding.pwdEt : wkVBinding.userPwdEt);
        if (TextUtils.isEmpty(account)) {
            showToast(phone ? R.string.input_phone : R.string.input_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.input_pwd);
            return;
        }
        if (!wkVBinding.checkBox.isChecked()) {
            showToast(R.string.plz_check_user_agreement);
            return;
        }
        wkVBinding.loginBtn.setEnabled(false);
        // Example: the phone entry "12345" is sent as "008612345", while a user name is sent
        // trimmed as typed.
        LoginModel.getInstance().login(phone ? ZONE + account : account, password, (code, msg, user) -> {
            wkVBinding.loginBtn.setEnabled(true);
            // A missing user counts as failure even when the code is 200.
            if (code != 200 || user == null) {
                showToast(msg);
                return;
            }
            // The user is saved before navigating so the next screen finds the signed-in session.
            WKConfig.getInstance().saveUserInfo(user);
            if (TextUtils.isEmpty(user.name)) {
                startActivity(new Intent(this, PerfectUserInfoActivity.class));
            } else {
                enterHome();
            }
            finish();
        });
    }

    /**
     * Reads the field null-safely and trims it, so input made only of spaces counts as empty.
     */
    private static String text(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /** The home screen is opened by the module that owns it, through "login_menus". */
    static void enterHome() {
        // Every LoginMenu returned for "login_menus" that has a click callback runs it. The method
        // is static so the profile screen can call it too.
        List<LoginMenu> menus = EndpointManager.getInstance().invokes("login_menus", null);
        for (LoginMenu menu : menus) {
            if (menu.iMenuClick != null) menu.iMenuClick.onClick();
        }
    }
}
