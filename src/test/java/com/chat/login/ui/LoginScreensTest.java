/*
 * Each test builds one sign-in related activity and clicks one of its buttons. It then reads
 * either the intent the activity started, from the application's shadow queue, or the static base
 * URL the activity rewrote.
 */
package com.chat.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.base.config.WKApiConfig;
import com.chat.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens around sign-in: after sign-up, after a password reset, and the server address dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Pops the oldest unread started intent, so successive calls see activities in launch order;
     * it returns null once none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void afterSignUpTheLinkNumberIsCopiedAndEnterOpensTheHome() {
        TestSession.signIn("u30", "Max");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterSuccessActivity.class)
                .putExtra("link_number", "L-30");
        // The link number arrives as the "link_number" extra, and the copy button must put exactly
        // that text on the clipboard.
        RegisterSuccessActivity activity = Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup().get();
        activity.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("L-30", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.enterBtn).performClick();
        assertEquals("com.chat.uikit.TabActivity", nextStarted().getComponent().getClassName());
        // Entering the home screen also finishes this screen, so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAPasswordResetTheUserReturnsToTheLoginScreen() {
        ResetPasswordSuccessActivity activity = Robolectric.buildActivity(ResetPasswordSuccessActivity.class).setup().get();
        activity.findViewById(R.id.returnLoginBtn).performClick();
        Intent next = nextStarted();
        assertEquals(WKLoginActivity.class.getName(), next.getComponent().getClassName());
        // With both flags set, a login screen already in the back stack is brought forward and
        // everything above it is cleared, rather than a second login screen being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }

    @Test
    public void aLongPressOnTheLogoPointsTheAppAtAnotherServer() {
        TestSession.start();
        // Saved so the finally block can restore it. baseUrl is static, so a changed value would
        // leak into later tests.
        String before = WKApiConfig.baseUrl;
        WKLoginActivity activity = Robolectric.buildActivity(WKLoginActivity.class).setup().get();
        activity.findViewById(R.id.ivLogo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.ipEt);
        // The dialog opens prefilled with the address the test session points at.
        assertEquals("127.0.0.1", ip.getText().toString());
        ip.setText("127.0.0.2");
        dialog.findViewById(R.id.sureTv).performClick();
        try {
            // Confirming swaps only the address inside the base URL and keeps the rest of the
            // string unchanged.
            assertEquals(before.replace("127.0.0.1", "127.0.0.2"), WKApiConfig.baseUrl);
        } finally {
            WKApiConfig.baseUrl = before;
        }
    }
}
