/*
 * Tests the login screen against an ApiStandIn that is started fresh for each test and seeded with
 * accounts. Each test fills the form through view ids and clicks the login button. Success is read
 * from the uid and token in WKConfig and from the next started activity. Refusals are read from
 * the latest toast and from the uid staying empty.
 */
package com.chat.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.login.R;
import com.google.android.material.tabs.TabLayout;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WKLoginActivityTest {
    private ApiStandIn api;
    private WKLoginActivity activity;

    @Before
    public void setUp() {
        // A new session and a new screen for each test, so no uid, toast or started intent carries
        // over. Accounts are added after this point, but always before the login tap.
        api = TestSession.start();
        activity = Robolectric.buildActivity(WKLoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tapLogin() {
        activity.findViewById(R.id.loginBtn).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aUserNameAndPasswordSignInAndOpenTheHomeScreen() {
        api.addAccount("u7", "ann", "0086", "13800000007", "pw7", "Ann");
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        type(R.id.usernameEt, "ann");
        type(R.id.userPwdEt, "pw7");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        tapLogin();
        // Login is asynchronous, and the screen finishes only after a successful response.
        TestSession.waitFor(activity::isFinishing);

        assertEquals("u7", WKConfig.getInstance().getUid());
        assertFalse(WKConfig.getInstance().getToken().isEmpty());
        assertEquals("com.chat.uikit.TabActivity", nextStarted().getComponent().getClassName());
        // The IM sends as the user who just signed in.
        WKIM.getInstance().getMsgManager().sendMessage(new WKTextContent("hi"), null, "u8", WKChannelType.PERSONAL);
        assertEquals("u7", WKIM.getInstance().getMsgManager().getWithChannel("u8", WKChannelType.PERSONAL, 0, 1).get(0).fromUID);
    }

    @Test
    public void aPhoneSignInWithoutANameAsksForTheProfile() {
        // The last argument, the display name, is empty. Without a name the login leads to the
        // profile screen instead of home.
        api.addAccount("u8", "bob", "0086", "13800000008", "pw8", "");
        type(R.id.phoneEt, "13800000008");
        type(R.id.pwdEt, "pw8");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        tapLogin();
        TestSession.waitFor(activity::isFinishing);

        assertEquals("u8", WKConfig.getInstance().getUid());
        assertEquals(PerfectUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndAnUntickedAgreementAreRefusedBeforeAnyRequest() {
        // Each tap fills in one more field, so the toast names the next missing piece in a fixed
        // order: phone, then password, then agreement.
        tapLogin();
        assertEquals(activity.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());
        type(R.id.phoneEt, "13800000009");
        tapLogin();
        assertEquals(activity.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        type(R.id.pwdEt, "pw");
        tapLogin();
        assertEquals(activity.getString(R.string.plz_check_user_agreement), ShadowToast.getTextOfLatestToast());
        // The button is still enabled and no uid was stored, which shows that none of these taps
        // sent a request.
        assertTrue(activity.findViewById(R.id.loginBtn).isEnabled());
        assertEquals("", WKConfig.getInstance().getUid());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        api.addAccount("u10", "cat", "0086", "13800000010", "right", "Cat");
        type(R.id.phoneEt, "13800000010");
        type(R.id.pwdEt, "wrong");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        tapLogin();
        // The button is disabled while the request runs, so it becoming enabled again marks the
        // arrival of the failed response.
        TestSession.waitFor(() -> activity.findViewById(R.id.loginBtn).isEnabled());

        // The toast shows the server's error message text unchanged.
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("", WKConfig.getInstance().getUid());
    }
}
