/*
 * Robolectric tests for the login, chat and pay password screens. Each test types into the
 * screen's fields and presses its button, then checks the toast or success state the screen shows
 * and what the ApiStandIn account or WKConfig then holds. `open` signs in a fresh user before
 * building the screen, so each test works on its own account. `submit` clears the last toast
 * before each click and waits for that click's outcome, so every assertion reads only the newest
 * answer.
 */
package com.chat.uikit.user.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.utils.WKCommonUtils;
import com.chat.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
    /**
     * Static because JUnit makes a new instance for each test method; the count carries across
     * them, so uids come out as pwd1, pwd2 and so on.
     */
    private static int users;
    private String uid;
    private ApiStandIn api;

    /** The screen as the security settings start it, for a newly signed-in user. */
    private <T extends Activity> T open(Class<T> screen) {
        uid = "pwd" + (++users);
        api = TestSession.signIn(uid, "Pat");
        // The user must already be signed in here, because setup() runs the activity through
        // create, start and resume and the screen loads for that session.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button and answers the toast it leads to. */
    private static String submit(Activity activity, int id) {
        // Without this reset, a toast left by an earlier click would end the wait at once and be
        // returned as this click's answer.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // && binds tighter than ||, so the success clause counts only when successLayout exists
        // and is visible. The method returns null when the click ends in finishing or success with
        // no toast.
        TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing()
                || activity.findViewById(R.id.successLayout) != null
                && activity.findViewById(R.id.successLayout).getVisibility() == View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLoginPasswordChangesWithTheOldOneAndRefusesAShortOrMismatchedOne() {
        LoginPwdManageActivity activity = open(LoginPwdManageActivity.class);
        TestSession.waitFor(() -> activity.findViewById(R.id.currentPwdLayout).getVisibility() == View.VISIBLE);
        type(activity, R.id.currentPwdEt, "wrongpass");
        type(activity, R.id.newPwdEt, "short");
        type(activity, R.id.confirmPwdEt, "short");
        TestSession.waitFor(() -> activity.findViewById(R.id.sureBtn).isEnabled());
        // All three fields are wrong here, yet the length message is the one shown, so length is
        // checked before the match and before the old password.
        assertEquals("密码长度为8-20位", submit(activity, R.id.sureBtn));
        type(activity, R.id.newPwdEt, "longenough1");
        assertEquals("两次输入的新密码不一致", submit(activity, R.id.sureBtn));
        type(activity, R.id.confirmPwdEt, "longenough1");
        // Only once length and match pass does the server's old-password check answer; "secret" is
        // the password that signIn leaves, as the next step shows.
        assertEquals("登录密码错误", submit(activity, R.id.sureBtn));
        type(activity, R.id.currentPwdEt, "secret");
        submit(activity, R.id.sureBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successLayout).getVisibility());
        // The test API keeps the password as typed, so it compares directly with the new text.
        assertEquals("longenough1", api.account().passwordOf(uid));
    }

    @Test
    public void anAccountWithoutAPasswordSetsOneBySmsCode() {
        uid = "pwd" + (++users);
        api = TestSession.signIn(uid, "Pat");
        // An empty stored password must be set before the screen is built; the screen then shows
        // the SMS form instead of the old-password form.
        api.account().setPassword(uid, "");
        LoginPwdManageActivity activity = Robolectric.buildActivity(LoginPwdManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginPwdManageActivity.class)).setup().get();
        TestSession.waitFor(() -> activity.findViewById(R.id.smsLayout).getVisibility() == View.VISIBLE);
        assertEquals("验证码已发送", submit(activity, R.id.sendSmsBtn));
        // The code comes from the test API under the "login" purpose, matching what sendSmsBtn
        // requested.
        type(activity, R.id.smsCodeEt, api.account().smsCodeOf(uid, "login"));
        type(activity, R.id.newPwdEt, "fromsms123");
        type(activity, R.id.confirmPwdEt, "fromsms123");
        submit(activity, R.id.sureBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successLayout).getVisibility());
        assertEquals("fromsms123", api.account().passwordOf(uid));
    }

    @Test
    public void theChatPasswordNeedsAMatchingConfirmationAndTheLoginPassword() {
        ChatPwdSetActivity activity = open(ChatPwdSetActivity.class);
        type(activity, R.id.loginPwdEt, "secret");
        type(activity, R.id.chatPwdEt, "1234");
        type(activity, R.id.chatPwdEtConfirm, "4321");
        assertEquals("两次输入的聊天密码不一致", submit(activity, R.id.submitBtn));
        type(activity, R.id.chatPwdEtConfirm, "1234");
        submit(activity, R.id.submitBtn);
        assertTrue(activity.isFinishing());
        // The chat password is stored as a digest of the PIN followed by the uid, for example
        // "1234pwd3" when the uid is pwd3. The server and the local user info must both hold that
        // same digest.
        String digest = WKCommonUtils.digest("1234" + uid);
        assertEquals(digest, api.account().chatPwdOf(uid));
        assertEquals(digest, WKConfig.getInstance().getUserInfo().chat_pwd);
    }

    @Test
    public void thePayPasswordIsResetBySmsCodeToSixDigits() {
        PayPwdManageActivity activity = open(PayPwdManageActivity.class);
        assertEquals("验证码已发送", submit(activity, R.id.sendCodeBtn));
        type(activity, R.id.smsCodeEt, api.account().smsCodeOf(uid, "pay"));
        type(activity, R.id.newPwdEt, "12345");
        type(activity, R.id.confirmPwdEt, "12345");
        // Five digits are refused even though both entries match; only six digits are accepted.
        assertEquals("请输入6位数字支付密码", submit(activity, R.id.sureBtn));
        type(activity, R.id.newPwdEt, "135790");
        type(activity, R.id.confirmPwdEt, "135790");
        assertEquals("支付密码已重置", submit(activity, R.id.sureBtn));
        assertTrue(activity.isFinishing());
    }
}
