/*
 * Shows the link number passed in the "link_number" extra after registration, lets the user copy
 * it, and offers two ways on: entering the home screen through the registered login menu handlers,
 * or opening the profile completion screen. The leaving flag, together with disabling the enter
 * and profile buttons, blocks double taps while a transition is under way. onResume clears both,
 * so coming back from the profile screen makes the actions usable again, and enterHome restores
 * them itself when no handler acts.
 */
package com.chat.login.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.login.R;
import com.chat.login.databinding.ActRegisterSuccessBinding;

import java.util.List;

public class RegisterSuccessActivity extends WKBaseActivity<ActRegisterSuccessBinding> {

    private String linkNumber;
    /**
     * True from the first enter or profile tap until onResume or a failed enterHome resets it.
     */
    private boolean leaving;

    @Override
    protected ActRegisterSuccessBinding getViewBinding() {
        return ActRegisterSuccessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        linkNumber = getIntent().getStringExtra("link_number");
        // A missing or empty extra shows a dash and disables copying, so the copy listener never
        // sees an empty number.
        wkVBinding.linkNumberTv.setText(TextUtils.isEmpty(linkNumber) ? "—" : linkNumber);
        wkVBinding.copyBtn.setEnabled(!TextUtils.isEmpty(linkNumber));
    }

    @Override
    protected void setTitle(TextView titleTv) {

    }

    @Override
    protected void initListener() {
        wkVBinding.copyBtn.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null && !TextUtils.isEmpty(linkNumber)) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.link_number), linkNumber));
                showToast(getString(R.string.link_number_copied));
            }
        });
        wkVBinding.enterBtn.setOnClickListener(v -> enterHome());
        wkVBinding.profileBtn.setOnClickListener(v -> openProfile());
    }

    private void openProfile() {
        if (leaving) return;
        leaving = true;
        setActionsEnabled(false);
        // This screen stays in the back stack, and onResume re-enables the buttons when the user
        // returns.
        startActivity(new Intent(this, PerfectUserInfoActivity.class));
    }

    // Lets the registered login menu handlers open the home screen; stays here if none did
    private void enterHome() {
        if (leaving) return;
        leaving = true;
        setActionsEnabled(false);
        // A null result or a list with no click callbacks leaves handled false.
        List<LoginMenu> loginMenus = EndpointManager.getInstance().invokes("login_menus", null);
        boolean handled = false;
        if (loginMenus != null) {
            for (LoginMenu menu : loginMenus) {
                if (menu.iMenuClick != null) {
                    // Every menu with a callback is invoked, not just the first.
                    menu.iMenuClick.onClick();
                    handled = true;
                }
            }
        }
        if (handled) {
            finish();
            return;
        }
        // Undo the guard so the user can try again.
        leaving = false;
        setActionsEnabled(true);
        showToast(getString(R.string.register_enter_failed));
    }

    private void setActionsEnabled(boolean enabled) {
        wkVBinding.enterBtn.setEnabled(enabled);
        wkVBinding.profileBtn.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        leaving = false;
        setActionsEnabled(true);
    }
}
