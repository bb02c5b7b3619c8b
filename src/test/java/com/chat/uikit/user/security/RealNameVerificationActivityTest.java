/*
 * Robolectric tests for the real-name verification screen. They fill its form, file it, and read
 * the status, reason and masked identity that the screen shows from the ApiStandIn record. `open`
 * and `submit` are public static so other tests can reuse them. `open` does not sign in, so a
 * session must exist before it is called.
 */
package com.chat.uikit.user.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActRealNameVerificationLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerificationActivityTest {
    private static int users;
    private String uid;
    private ApiStandIn api;

    /** The screen as the connect page starts it, once its status has shown. */
    public static ActRealNameVerificationLayoutBinding open() {
        RealNameVerificationActivity activity = Robolectric.buildActivity(RealNameVerificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RealNameVerificationActivity.class)).setup().get();
        // bind needs the layout root; the parent of statusTv is used as that root, which holds
        // only while statusTv sits directly under it.
        ActRealNameVerificationLayoutBinding views = ActRealNameVerificationLayoutBinding.bind(
                (View) activity.findViewById(R.id.statusTv).getParent());
        // Empty status text means the record's status has not loaded yet.
        TestSession.waitFor(() -> views.statusTv.getText().length() > 0);
        return views;
    }

    private ActRealNameVerificationLayoutBinding signInAndOpen() {
        uid = "rn" + (++users);
        api = TestSession.signIn(uid, "Rae");
        return open();
    }

    /** Fills the form and files it; answers once the record shows as pending. */
    public static void submit(ActRealNameVerificationLayoutBinding views) {
        views.realNameEt.setText("王小明");
        views.idNumberEt.setText("110101199001011234");
        views.phoneEt.setText("13800001234");
        views.submitBtn.performClick();
        // The "审核中" status is the sign that the filing reached the server and came back.
        TestSession.waitFor(() -> "审核中".contentEquals(views.statusTv.getText()));
    }

    @Test
    public void anEmptyFieldIsRefusedAndAFullFormIsFiledAsPending() {
        ActRealNameVerificationLayoutBinding views = signInAndOpen();
        assertEquals(View.VISIBLE, views.formLayout.getVisibility());
        views.realNameEt.setText("王小明");
        views.phoneEt.setText("13800001234");
        views.submitBtn.performClick();
        // The missing ID number is reported with the field's own hint as the toast text, and the
        // status stays "未认证".
        assertEquals(views.idNumberEt.getHint().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals("未认证", views.statusTv.getText().toString());

        submit(views);
        assertEquals(View.GONE, views.formLayout.getVisibility());
        assertEquals(View.VISIBLE, views.identityTv.getVisibility());
        // The masked number keeps the first three and last four digits: "110101199001011234" shows
        // as "110", eleven stars, "1234".
        assertTrue(views.identityTv.getText().toString().contains("110***********1234"));
    }

    @Test
    public void aRejectedRecordShowsItsReasonAndTheFormAgain() {
        submit(signInAndOpen());
        // The review is done on the server after filing; a fresh screen must be opened to see the
        // rejection.
        api.account().reviewRealName(uid, false, "证件照片不清晰");
        ActRealNameVerificationLayoutBinding views = open();
        assertEquals("未通过", views.statusTv.getText().toString());
        assertEquals("证件照片不清晰", views.reasonTv.getText().toString());
        assertEquals(View.VISIBLE, views.formLayout.getVisibility());
        assertEquals(View.GONE, views.identityTv.getVisibility());
    }
}
