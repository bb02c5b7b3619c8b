/*
 * Robolectric tests for the security settings screen. The privacy switches are checked against the
 * ApiStandIn setting, including a server that refuses updates. The face-login switch is tested
 * with a password prompt, and each settings row is checked to open its screen. Lock-screen PIN
 * entry is tested through to the digest stored in WKConfig. `open` signs in a fresh user, copies
 * the server's setting into the stored user info, and waits until the screen is ready. `tap` and
 * `editTextIn` stand in for a user's touch and for finding a dialog's input.
 */
package com.chat.uikit.user.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.UserInfoSetting;
import com.chat.base.security.BiometricLoginManager;
import com.chat.base.ui.components.SwitchView;
import com.chat.base.utils.WKCommonUtils;
import com.chat.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    /**
     * Static so each test method, on its own instance, still gets a new uid: sec1, sec2 and so on.
     */
    private static int users;
    private String uid;
    private ApiStandIn api;

    private MySecuritySettingActivity open() {
        uid = "sec" + (++users);
        api = signIn(uid);
        MySecuritySettingActivity activity = Robolectric.buildActivity(MySecuritySettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySecuritySettingActivity.class)).setup().get();
        SwitchView hideLastSeen = activity.findViewById(R.id.hideLastSeenSwitch);
        // The test treats hideLastSeenSwitch turning enabled as the sign that the screen has
        // loaded its settings.
        TestSession.waitFor(hideLastSeen::isEnabled);
        return activity;
    }

    /** A signed-in user whose stored setting is the server's, as the login reply gives it. */
    public static ApiStandIn signIn(String uid) {
        ApiStandIn api = TestSession.signIn(uid, "Sam");
        UserInfoEntity user = WKConfig.getInstance().getUserInfo();
        // Converts the server's JSON setting into UserInfoSetting, so the switches start from the
        // same values the server holds.
        user.setting = api.account().settingOf(uid).toJavaObject(UserInfoSetting.class);
        WKConfig.getInstance().saveUserInfo(user);
        return api;
    }

    /** A user's tap: the switch is pressed while it toggles. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        // Released after the click, so the next tap starts from an unpressed view.
        view.setPressed(false);
    }

    /** The first EditText under the view, or null. */
    public static EditText editTextIn(View view) {
        // Depth-first and in child order; a leaf that is not an EditText yields null, and the
        // first match found is returned.
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            EditText found = editTextIn(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void eachSwitchIsSavedOnTheServerAndInTheConfig() {
        MySecuritySettingActivity activity = open();
        // ids and keys are paired by index; idSwitch maps to search_by_short.
        int[] ids = {R.id.phoneSwitch, R.id.idSwitch, R.id.stealthSwitch, R.id.hideLastSeenSwitch, R.id.disconnectedSwitch};
        String[] keys = {"search_by_phone", "search_by_short", "stealth", "hide_last_seen", "offline_protection"};
        for (int i = 0; i < ids.length; i++) {
            String key = keys[i];
            int before = api.account().settingOf(uid).getIntValue(key);
            SwitchView switchView = activity.findViewById(ids[i]);
            // The key is the failure message, so a mismatch names the setting at fault.
            assertEquals(key, before == 1, switchView.isChecked());
            tap(switchView);
            // 1 - before flips the value: 0 becomes 1 and 1 becomes 0.
            TestSession.waitFor(() -> api.account().settingOf(uid).getIntValue(key) == 1 - before);
            // Both conditions are awaited, because the switch is enabled again only after the
            // reply and must then show the new state.
            TestSession.waitFor(() -> switchView.isEnabled() && switchView.isChecked() == (before == 0));
        }
        // The last answer is stored before the test ends, not into the next test's session.
        TestSession.waitFor(() -> com.chat.base.config.WKSharedPreferencesUtil.getInstance()
                .getSP("wk_user_info", "").contains("\"offline_protection\":1"));
        // Each switch was flipped once, so these values show the starting ones: search_by_phone
        // began at 1, stealth and hide_last_seen at 0.
        assertEquals(0, WKConfig.getInstance().getUserInfo().setting.search_by_phone);
        assertEquals(1, WKConfig.getInstance().getUserInfo().setting.stealth);
        assertEquals(1, WKConfig.getInstance().getUserInfo().setting.hide_last_seen);
    }

    @Test
    public void aSwitchTheServerRefusesGoesBackAndALaterSaveKeepsItsOldValue() {
        MySecuritySettingActivity activity = open();
        // A local copy keeps the route refusing this user even if the uid field is reassigned
        // later.
        String refusedUid = uid;
        // Only this user's updates are refused, the stealth one excepted; others are stored as before.
        api.route("PUT", "user/my/setting", r -> {
            // A body must carry exactly one key; for {"stealth":1} the key is stealth, while an
            // empty, null or two-key body gives null and a 400.
            String key = r.json == null || r.json.size() != 1 ? null : r.json.keySet().iterator().next();
            Integer value = key == null ? null : r.json.getInteger(key);
            // Only 0 or 1 for a key the account's setting already has is stored; {"stealth":2} is
            // refused here.
            if (value == null || (value != 0 && value != 1) || !api.account().settingOf(r.uid).containsKey(key)) {
                return ApiStandIn.Reply.error(400, "unknown setting or value");
            }
            // "refused" is the text the screen shows as its toast, which the loop waits for.
            if (refusedUid.equals(r.uid) && !key.equals("stealth")) return ApiStandIn.Reply.error(400, "refused");
            api.setSetting(r.uid, key, value);
            return ApiStandIn.Reply.done();
        });
        int[] ids = {R.id.phoneSwitch, R.id.idSwitch, R.id.disconnectedSwitch};
        String[] keys = {"search_by_phone", "search_by_short", "offline_protection"};
        int[] before = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            before[i] = api.account().settingOf(uid).getIntValue(keys[i]);
            SwitchView switchView = activity.findViewById(ids[i]);
            ShadowToast.reset();
            tap(switchView);
            TestSession.waitFor(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the switch must be back at the server's value.
            assertEquals(keys[i], before[i] == 1, switchView.isChecked());
        }
        // a later accepted switch saves the screen's user info
        tap(activity.findViewById(R.id.stealthSwitch));
        // Stealth is the one key this route accepts, so its save writes the screen's whole user
        // info to the config.
        TestSession.waitFor(() -> WKConfig.getInstance().getUserInfo().setting.stealth == 1);
        UserInfoSetting saved = WKConfig.getInstance().getUserInfo().setting;
        int[] kept = {saved.search_by_phone, saved.search_by_short, saved.offline_protection};
        // The refused switches must keep their old values in that save rather than the flipped
        // ones shown while pending.
        for (int i = 0; i < ids.length; i++) assertEquals(keys[i], before[i], kept[i]);
    }

    @Test
    public void faceLoginIsEnabledOnlyAfterTheRightPassword() {
        BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ShadowBiometricManager shadow = Shadow.extract(biometrics);
        // The shadow BiometricManager reports strong biometrics as available, so the face switch
        // offers enrolment instead of refusing.
        shadow.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        shadow.setCanAuthenticate(true);
        MySecuritySettingActivity activity = open();
        SwitchView face = activity.findViewById(R.id.faceLoginSwitch);
        // The wrong password is tried first; it must leave the switch off and no credential stored
        // before the right one is tried.
        for (String password : new String[]{"wrong", "secret"}) {
            tap(face);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            editTextIn(dialog.getWindow().getDecorView()).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            if (password.equals("wrong")) {
                assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
                assertFalse(face.isChecked());
                assertFalse(BiometricLoginManager.hasCredential(activity));
                // Cleared so the wait for the correct password needs a new toast.
                ShadowToast.reset();
            }
        }
        assertTrue(face.isChecked());
        assertEquals(uid, BiometricLoginManager.getEnabledUid(activity));
        // Clears the stored credential so it does not carry into later tests.
        BiometricLoginManager.clear(activity);
    }

    @Test
    public void theEntriesOpenTheirScreensAndTheLockScreenPinIsSetOnceEnteredTwice() {
        MySecuritySettingActivity activity = open();
        // rows and screens are paired by index.
        int[] rows = {R.id.loginPwdLayout, R.id.chatPwdLayout, R.id.payPwdLayout, R.id.realNameLayout,
                R.id.deviceLayout, R.id.blackListLayout, R.id.destroyAccountLayout};
        Class<?>[] screens = {LoginPwdManageActivity.class, ChatPwdSetActivity.class, PayPwdManageActivity.class,
                RealNameVerificationActivity.class, LoggedDevicesManagerActivity.class,
                MyBlackListUsersActivity.class, AccountCancellationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // screen started by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.lockScreenPasswordLayout).performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        // -1 is the default, so a missing "type" extra fails the check.
        assertEquals(0, lock.getIntExtra("type", -1));

        ActivityController<ScreenLockPwdActivity> pin = Robolectric.buildActivity(ScreenLockPwdActivity.class, lock).setup();
        EditText pwdView = pin.get().findViewById(R.id.pwdView);
        // Each six-digit entry is checked as it is set: 654321 does not match 123456, so the toast
        // is shown, and entry restarts. The last two entries then match.
        for (String entry : new String[]{"123456", "654321", "123456", "123456"}) pwdView.setText(entry);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.get().isFinishing());
        // The PIN is stored as a digest of the PIN followed by the uid, like the chat password.
        assertEquals(WKCommonUtils.digest("123456" + uid), WKConfig.getInstance().getUserInfo().lock_screen_pwd);
        assertEquals(activity.getString(R.string.status_open),
                ((android.widget.TextView) activity.findViewById(R.id.tvScreenLockStatus)).getText().toString());
    }
}
