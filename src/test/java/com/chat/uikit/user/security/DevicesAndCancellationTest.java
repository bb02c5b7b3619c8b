/*
 * Tests the signed-in device list and account cancellation. The device test gives the api account
 * two devices, removes the first after confirming its alert, then turns on the device lock and
 * checks both the api setting and the locally cached user info. The cancellation test checks the
 * agreement link and the refusal to cancel before the agreement is ticked. It then checks that a
 * wrong password shows an error and keeps the token, while the right one clears it and opens
 * login.
 */
package com.chat.uikit.user.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.ui.components.SwitchView;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesAndCancellationTest {

    /**
     * ShadowDialog keeps the most recently shown dialog; the cast assumes it is an androidx
     * AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDeviceIsRemovedAfterConfirmAndTheDeviceLockIsSaved() {
        ApiStandIn api = SecuritySettingsTest.signIn("dev1");
        api.account().addDevice("dev1", "d1", "Pixel", "Pixel 8");
        api.account().addDevice("dev1", "d2", "iPad", "iPad Air");
        LoggedDevicesManagerActivity activity = Robolectric.buildActivity(LoggedDevicesManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoggedDevicesManagerActivity.class)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSession.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        // Without a dialog the comparison is against null, so the failure is an assertion rather
        // than a NullPointerException; the alert title is the device name.
        assertEquals("Pixel", ShadowDialog.getLatestDialog() == null ? null
                : ((android.widget.TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends on either the removed row or a toast, and the next line requires that no
        // toast appeared.
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 1 || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("d2"), api.account().deviceIdsOf("dev1"));

        SwitchView lock = activity.findViewById(R.id.deviceSwitchView);
        // The switch is marked pressed before the click, as a real touch would leave it.
        lock.setPressed(true);
        lock.performClick();
        // deviceLayout turns visible once the lock is on, and then device_lock must be 1 in the
        // api setting and in WKConfig's user info.
        TestSession.waitFor(() -> activity.findViewById(R.id.deviceLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, api.account().settingOf("dev1").getIntValue("device_lock"));
        assertEquals(1, WKConfig.getInstance().getUserInfo().setting.device_lock);
    }

    @Test
    public void cancellationNeedsTheAgreementAndThePasswordThenEndsTheSession() {
        TestSession.signIn("gone1", "Gil");
        AccountCancellationActivity activity = Robolectric.buildActivity(AccountCancellationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountCancellationActivity.class)).setup().get();
        activity.findViewById(R.id.userAgreementTv).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WKWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("file:///android_asset/legal/user_agreement.html", agreement.getStringExtra("url"));

        // Tapping cancel before myTv ticks the agreement only shows the plz_check_user_agreement
        // toast.
        activity.findViewById(R.id.cancellationBtn).performClick();
        assertEquals(activity.getString(R.string.plz_check_user_agreement), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.myTv).performClick();
        // Each round taps cancel, confirms the first dialog, types the password into the next
        // dialog and confirms: "wrong" first, then "secret", which the api accepts.
        for (String password : new String[]{"wrong", "secret"}) {
            activity.findViewById(R.id.cancellationBtn).performClick();
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the password dialog show, so latestDialog below returns
            // it rather than the confirmation.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog input = latestDialog();
            SecuritySettingsTest.editTextIn(input.getWindow().getDecorView()).setText(password);
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (password.equals("wrong")) {
                TestSession.waitFor(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
                // After the wrong password the token stays non-empty, so the session has not
                // ended.
                assertFalse(WKConfig.getInstance().getToken().isEmpty());
            }
        }
        // The right password clears the token, and login is started from the application context,
        // so it is read from the application's shadow.
        TestSession.waitFor(() -> WKConfig.getInstance().getToken().isEmpty());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WKLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
