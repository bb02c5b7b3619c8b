/*
 * Security-settings screen for the signed-in user, with privacy switches, face login, and entry
 * points to the password, device, blacklist, real-name and account-cancellation screens.
 * initPresenter caches the stored UserInfoEntity, and initView seeds the switches from its setting
 * flags, where 1 means on. Each privacy switch sends its change through
 * UserModel.updateUserSetting and saves the entity through WKConfig when the server returns 200.
 * Handlers act only when the switch isPressed, so programmatic setChecked calls made while seeding
 * or rolling back send no request. onResume refreshes hide-last-seen, real-name status and
 * face-login state, and a "user_info_refresh" endpoint, registered in initListener and removed in
 * onDestroy, updates the screen-lock label.
 */
package com.chat.uikit.user.security;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.SettingItemMenu;
import com.chat.base.entity.AccountRecordItem;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.security.BiometricLoginManager;
import com.chat.base.utils.singleclick.SingleClickUtil;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActSettingSecurityLayoutBinding;
import com.chat.uikit.user.service.DreamAccountModel;
import com.chat.uikit.user.service.UserModel;

import java.util.List;

public class MySecuritySettingActivity extends WKBaseActivity<ActSettingSecurityLayoutBinding> {
    /**
     * Cached user info. The optimistic switches change its setting fields directly, and the
     * hide-last-seen paths replace it with the entity currently returned by WKConfig.
     */
    private UserInfoEntity userInfoEntity;

    @Override
    protected ActSettingSecurityLayoutBinding getViewBinding() {
        return ActSettingSecurityLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(getResources().getText(R.string.setting_security));
    }

    @Override
    protected void initPresenter() {
        // initView dereferences userInfoEntity.setting, so this value has to be set before
        // initView runs.
        userInfoEntity = WKConfig.getInstance().getUserInfo();
    }

    @Override
    protected void initView() {
        // Refresh and load-more are turned off, leaving only the overscroll drag effect on this
        // static page.
        wkVBinding.refreshLayout.setEnableRefresh(false);
        wkVBinding.refreshLayout.setEnableOverScrollDrag(true);
        wkVBinding.refreshLayout.setEnableLoadMore(false);

        // A stored flag of exactly 1 checks the switch, and any other value leaves it off.
        wkVBinding.phoneSwitch.setChecked(userInfoEntity.setting.search_by_phone == 1);
        wkVBinding.idSwitch.setChecked(userInfoEntity.setting.search_by_short == 1);
        wkVBinding.stealthSwitch.setChecked(userInfoEntity.setting.stealth == 1);
        wkVBinding.hideLastSeenSwitch.setChecked(userInfoEntity.setting.hide_last_seen == 1);
        wkVBinding.disconnectedSwitch.setChecked(userInfoEntity.setting.offline_protection == 1);
        // Face-login and screen-lock rows take their state from BiometricLoginManager and the
        // stored lock_screen_pwd, not from setting.
        refreshFaceLoginState();
        checkScreenLock();
        EndpointManager.getInstance().invoke("change_phone_view_handle", new SettingItemMenu(this, wkVBinding.changePhoneLayout));
    }

    @Override
    protected void initListener() {
        // Any caller of this endpoint makes the screen re-read the lock password and update its
        // label. The registration is removed in onDestroy.
        EndpointManager.getInstance().setMethod("user_info_refresh", new EndpointHandler() {
            @Override
            public Object invoke(Object o) {
                checkScreenLock();
                return null;
            }
        });
        wkVBinding.phoneSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // isPressed filters out programmatic setChecked calls, including the rollback below,
            // so those calls do not send another request.
            if (switchView.isPressed()) {
                int oldValue = userInfoEntity.setting.search_by_phone;
                // Optimistic update: the cached value changes before the request, and oldValue is
                // kept for rollback. For example, turning the switch on stores 1 at once, and a
                // non-200 reply restores 0, unchecks the switch and shows the message.
                userInfoEntity.setting.search_by_phone = isChecked ? 1 : 0;
                UserModel.getInstance().updateUserSetting("search_by_phone", userInfoEntity.setting.search_by_phone, (code, msg) -> {
                    if (code == 200) {
                        // Only a 200 reply persists the changed entity.
                        WKConfig.getInstance().saveUserInfo(userInfoEntity);
                    } else {
                        userInfoEntity.setting.search_by_phone = oldValue;
                        switchView.setChecked(oldValue == 1);
                        showToast(msg);
                    }
                });
            }
        });
        wkVBinding.idSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // Same optimistic update and rollback as the phone switch, applied to search_by_short.
            if (switchView.isPressed()) {
                int oldValue = userInfoEntity.setting.search_by_short;
                userInfoEntity.setting.search_by_short = isChecked ? 1 : 0;
                UserModel.getInstance().updateUserSetting("search_by_short", userInfoEntity.setting.search_by_short, (code, msg) -> {
                    if (code == 200) {
                        WKConfig.getInstance().saveUserInfo(userInfoEntity);
                    } else {
                        userInfoEntity.setting.search_by_short = oldValue;
                        switchView.setChecked(oldValue == 1);
                        showToast(msg);
                    }
                });
            }
        });
        wkVBinding.stealthSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // isEnabled blocks a second tap while a request is pending, because the switch stays
            // disabled until the reply arrives.
            if (switchView.isPressed() && switchView.isEnabled()) {
                int currentValue = userInfoEntity.setting.stealth;
                String requestUid = WKConfig.getInstance().getUid();
                // The uid and session generation are captured now so the reply can be compared
                // against the account and session at that time.
                long sessionGeneration = WKConfig.getInstance().getSessionGeneration();
                switchView.setEnabled(false);
                // Pessimistic update: the switch snaps back to the stored value while the
                // requested value is sent, and it shows the new state only after a 200 reply. For
                // example, with stealth stored as 0 and the user turning it on, the switch resets
                // to off, 1 is sent, and on success stealth becomes 1 and the switch is checked.
                switchView.setChecked(currentValue == 1);
                UserModel.getInstance().updateUserSetting("stealth", isChecked ? 1 : 0, (code, msg) -> {
                    // Ignore results that arrive after the account or login session changed
                    if (!TextUtils.equals(requestUid, WKConfig.getInstance().getUid())
                            || sessionGeneration != WKConfig.getInstance().getSessionGeneration()) {
                        // For a reply from another account or session, the switch is re-enabled
                        // but the stored setting stays unchanged.
                        switchView.setEnabled(true);
                        return;
                    }
                    if (code == 200) {
                        userInfoEntity.setting.stealth = isChecked ? 1 : 0;
                        WKConfig.getInstance().saveUserInfo(userInfoEntity);
                        switchView.setChecked(isChecked);
                    } else showToast(msg);
                    // Runs after both success and failure. On failure the switch stays at the
                    // value it was reset to.
                    switchView.setEnabled(true);
                });
            }
        });
        wkVBinding.hideLastSeenSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // Same disabled-while-pending, pessimistic flow as the stealth switch.
            if (switchView.isPressed() && switchView.isEnabled()) {
                int currentValue = userInfoEntity.setting.hide_last_seen;
                String requestUid = WKConfig.getInstance().getUid();
                long sessionGeneration = WKConfig.getInstance().getSessionGeneration();
                switchView.setEnabled(false);
                switchView.setChecked(currentValue == 1);
                UserModel.getInstance().updateUserSetting("hide_last_seen", isChecked ? 1 : 0, (code, msg) -> {
                    // A reply that arrives while the screen is finishing or destroyed is dropped
                    // without touching any view.
                    if (isFinishing() || isDestroyed()) return;
                    // A reply for a different uid or session generation is discarded before any
                    // view or stored value changes.
                    if (!TextUtils.equals(requestUid, WKConfig.getInstance().getUid())
                            || sessionGeneration != WKConfig.getInstance().getSessionGeneration()) return;
                    if (code == 200) {
                        // Updates the entity WKConfig currently returns, saves it, and adopts it
                        // as userInfoEntity, so later handlers work on that same entity.
                        UserInfoEntity currentUserInfo = WKConfig.getInstance().getUserInfo();
                        currentUserInfo.setting.hide_last_seen = isChecked ? 1 : 0;
                        WKConfig.getInstance().saveUserInfo(currentUserInfo);
                        userInfoEntity = currentUserInfo;
                        switchView.setChecked(isChecked);
                    } else showToast(msg);
                    switchView.setEnabled(true);
                });
            }
        });
        wkVBinding.disconnectedSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // Same optimistic update and rollback as the phone switch, applied to
            // offline_protection.
            if (switchView.isPressed()) {
                int oldValue = userInfoEntity.setting.offline_protection;
                userInfoEntity.setting.offline_protection = isChecked ? 1 : 0;
                UserModel.getInstance().updateUserSetting("offline_protection", userInfoEntity.setting.offline_protection, (code, msg) -> {
                    if (code == 200) {
                        WKConfig.getInstance().saveUserInfo(userInfoEntity);
                    } else {
                        userInfoEntity.setting.offline_protection = oldValue;
                        switchView.setChecked(oldValue == 1);
                        showToast(msg);
                    }
                });
            }
        });
        wkVBinding.faceLoginSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // Ignores the programmatic setChecked calls made by refreshFaceLoginState.
            if (!switchView.isPressed()) return;
            if (!isChecked) {
                // Turning face login off clears the stored biometric credential at once, with no
                // server call.
                BiometricLoginManager.clear(this);
                refreshFaceLoginState();
                showToast(R.string.face_login_disabled);
                return;
            }
            // Turning it on requires biometrics to be available. Otherwise refreshFaceLoginState
            // resets the switch.
            if (!BiometricLoginManager.isAvailable(this)) {
                refreshFaceLoginState();
                showToast(R.string.face_login_unavailable);
                return;
            }
            // The switch stays checked while the password dialog is open. Every exit from the
            // dialog and the enrollment path ends in refreshFaceLoginState, which sets the switch
            // from the stored credential.
            promptPasswordForFaceLogin();
        });
        wkVBinding.loginPwdLayout.setOnClickListener(v -> startActivity(new Intent(MySecuritySettingActivity.this, LoginPwdManageActivity.class)));
        wkVBinding.chatPwdLayout.setOnClickListener(v -> startActivity(new Intent(MySecuritySettingActivity.this, ChatPwdSetActivity.class)));
        wkVBinding.payPwdLayout.setOnClickListener(v -> startActivity(new Intent(MySecuritySettingActivity.this, PayPwdManageActivity.class)));
        wkVBinding.realNameLayout.setOnClickListener(v -> startActivity(new Intent(MySecuritySettingActivity.this, RealNameVerificationActivity.class)));
        // The lock-password screen opens with type 0 when no lock password is stored and with type
        // 3 when one is.
        wkVBinding.lockScreenPasswordLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, ScreenLockPwdActivity.class);
            if (TextUtils.isEmpty(WKConfig.getInstance().getUserInfo().lock_screen_pwd))
                intent.putExtra("type", 0);
            else
                intent.putExtra("type", 3);
            startActivity(intent);
        });
        SingleClickUtil.onSingleClick(wkVBinding.deviceLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySecuritySettingActivity.this, LoggedDevicesManagerActivity.class));
            }
        });
        SingleClickUtil.onSingleClick(wkVBinding.blackListLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySecuritySettingActivity.this, MyBlackListUsersActivity.class));
            }
        });

        SingleClickUtil.onSingleClick(wkVBinding.destroyAccountLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySecuritySettingActivity.this, AccountCancellationActivity.class));
            }
        });
    }

    /**
     * Re-reads hide_last_seen from the server on resume and writes it into the stored user info.
     * The switch is disabled while the request is pending, and a call made while the switch is
     * already disabled returns early, which also skips a refresh while a toggle request is in
     * flight.
     */
    private void refreshLastSeenSetting() {
        String requestUid = WKConfig.getInstance().getUid();
        long sessionGeneration = WKConfig.getInstance().getSessionGeneration();
        if (!wkVBinding.hideLastSeenSwitch.isEnabled()) return;
        wkVBinding.hideLastSeenSwitch.setEnabled(false);
        UserModel.getInstance().getMySetting(setting -> {
            if (isFinishing() || isDestroyed()) return;
            if (TextUtils.equals(requestUid, WKConfig.getInstance().getUid())
                    && sessionGeneration == WKConfig.getInstance().getSessionGeneration()) {
                // A null setting leaves the stored value and the switch unchanged but still
                // re-enables the switch.
                if (setting != null) {
                    UserInfoEntity currentUserInfo = WKConfig.getInstance().getUserInfo();
                    currentUserInfo.setting.hide_last_seen = setting.hide_last_seen;
                    WKConfig.getInstance().saveUserInfo(currentUserInfo);
                    userInfoEntity = currentUserInfo;
                    wkVBinding.hideLastSeenSwitch.setChecked(setting.hide_last_seen == 1);
                }
                // Re-enabled only when the uid and session still match. A mismatched reply leaves
                // the switch disabled.
                wkVBinding.hideLastSeenSwitch.setEnabled(true);
            }
        });
    }

    private void checkScreenLock() {
        // TextUtils.isEmpty treats both null and an empty lock_screen_pwd as no screen lock.
        if (TextUtils.isEmpty(WKConfig.getInstance().getUserInfo().lock_screen_pwd))
            wkVBinding.tvScreenLockStatus.setText(R.string.screen_unlock);
        else
            wkVBinding.tvScreenLockStatus.setText(R.string.status_open);
    }

    private void loadRealNameStatus() {
        UserModel.getInstance().getRealNameStatus((code, msg, status) -> {
            // On failure or a null status, the label keeps its previous text.
            if (code != 200 || status == null) return;
            wkVBinding.realNameStatusTv.setText(status.status_text);
        });
    }

    private void refreshFaceLoginState() {
        // The switch is checked only when biometrics are available, a credential is stored, and
        // that credential was enrolled for this uid. A credential from another account therefore
        // shows as off. The switch is enabled whenever biometrics are available.
        boolean available = BiometricLoginManager.isAvailable(this);
        boolean enabled = available
                && BiometricLoginManager.hasCredential(this)
                && TextUtils.equals(BiometricLoginManager.getEnabledUid(this), userInfoEntity.uid);
        wkVBinding.faceLoginSwitch.setChecked(enabled);
        wkVBinding.faceLoginSwitch.setEnabled(available);
        wkVBinding.faceLoginStatusTv.setText(available ? R.string.face_login_local_only : R.string.face_login_unavailable);
    }

    private void promptPasswordForFaceLogin() {
        EditText passwordEt = new EditText(this);
        passwordEt.setHint(R.string.face_login_password_hint);
        passwordEt.setSingleLine(true);
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Converts 20dp to pixels, and the vertical padding is half that. For example, at density
        // 3 the result is 60px horizontally and 30px vertically.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        passwordEt.setPadding(padding, padding / 2, padding, padding / 2);
        new AlertDialog.Builder(this)
                .setTitle(R.string.face_login_password_title)
                .setView(passwordEt)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> refreshFaceLoginState())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String password = passwordEt.getText().toString();
                    // An empty password stops enrollment, resets the switch and repeats the hint.
                    if (TextUtils.isEmpty(password)) {
                        refreshFaceLoginState();
                        showToast(R.string.face_login_password_hint);
                        return;
                    }
                    verifyAndEnrollFaceLogin(password);
                })
                .setOnCancelListener(dialog -> refreshFaceLoginState())
                .show();
    }

    /**
     * Checks the password with the server first, then builds a credential from the current account
     * record and enrolls it through BiometricLoginManager. Each failure path resets the switch and
     * shows a message.
     */
    private void verifyAndEnrollFaceLogin(String password) {
        DreamAccountModel.getInstance().verifyLoginPasswordForBiometric(password, (code, msg, data) -> {
            if (code != 200) {
                refreshFaceLoginState();
                showToast(msg);
                return;
            }
            // A verified password alone is not enough, because the credential also needs a
            // username, taken from login history or the cached user info.
            AccountRecordItem accountItem = findCurrentAccount();
            if (accountItem == null || TextUtils.isEmpty(accountItem.username)) {
                refreshFaceLoginState();
                showToast(R.string.face_login_password_hint);
                return;
            }
            // The credential combines this uid, the account's username, zone and type, and the
            // password that was just verified.
            BiometricLoginManager.Credential credential = new BiometricLoginManager.Credential(
                    userInfoEntity.uid,
                    accountItem.username,
                    password,
                    accountItem.zone,
                    accountItem.type);
            BiometricLoginManager.enroll(this, credential, new BiometricLoginManager.Callback() {
                @Override
                public void onSuccess(BiometricLoginManager.Credential credential) {
                    refreshFaceLoginState();
                    showToast(R.string.face_login_enabled);
                }

                @Override
                public void onError(String message) {
                    refreshFaceLoginState();
                    showToast(message);
                }
            });
        });
    }

    /**
     * Prefers the login-history entry whose uid matches. Without one, it builds a record from the
     * cached user info, and it returns null when that info has no username.
     */
    private AccountRecordItem findCurrentAccount() {
        List<AccountRecordItem> accounts = WKConfig.getInstance().getLoginHistoryAccount();
        if (accounts != null) {
            for (AccountRecordItem accountItem : accounts) {
                if (TextUtils.equals(accountItem.uid, userInfoEntity.uid)) {
                    return accountItem;
                }
            }
        }
        if (!TextUtils.isEmpty(userInfoEntity.username)) {
            return new AccountRecordItem(userInfoEntity.uid, userInfoEntity.username,
                    userInfoEntity.short_no, "", userInfoEntity.name, userInfoEntity.zone,
                    2);
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads hide-last-seen, real-name status and face-login state, so changes
        // made in screens opened from here show up on return.
        if (wkVBinding != null) {
            refreshLastSeenSetting();
            loadRealNameStatus();
            refreshFaceLoginState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler set in initListener so the endpoint no longer calls back into
        // this destroyed activity.
        EndpointManager.getInstance().remove("user_info_refresh");
    }

    // Menu providers are ignored on this screen
    @Override
    public void addMenuProvider(MenuProvider provider, LifecycleOwner owner, Lifecycle.State state) {
    }
}
