/*
 * Drives the profile completion screen. An empty name is refused with a toast; a filled-in name is
 * saved, the screen finishes and the home screen opens. A fresh login through LoginModel then
 * returns the new name, showing it reached the server and not only the local session.
 */
package com.chat.login.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.R;
import com.chat.login.service.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PerfectUserInfoActivityTest {

    @Test
    public void theRequiredNameIsSavedOnTheServerAndInTheSessionThenHomeOpens() {
        // Signs in with an empty name, so the screen starts with nothing to submit.
        TestSession.signIn("u20", "");
        PerfectUserInfoActivity activity = Robolectric.buildActivity(PerfectUserInfoActivity.class).setup().get();
        activity.findViewById(R.id.sureBtn).performClick();
        assertEquals(activity.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.nameEt)).setText("Zoe");
        activity.findViewById(R.id.sureBtn).performClick();
        // The save is asynchronous; the screen finishing is the sign that the request came back.
        TestSession.waitFor(activity::isFinishing);

        assertEquals("Zoe", WKConfig.getInstance().getUserInfo().name);
        assertEquals("com.chat.uikit.TabActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AtomicReference<UserInfoEntity> again = new AtomicReference<>();
        // A new login for the same account takes its user info from the server's answer, so the
        // name read from it cannot be the locally cached one.
        LoginModel.getInstance().login("user_u20", "secret", (code, msg, user) -> again.set(user));
        TestSession.waitFor(() -> again.get() != null);
        assertEquals("Zoe", again.get().name);
    }
}
