/*
 * Checks ChangeAccountActivity's list of accounts that have signed in, newest first. Tapping the
 * current account does nothing, while tapping another restores its uid and token, starts
 * TabActivity and sends IM messages as that user. The footer opens an empty login screen. An
 * account whose session was force-logged-out instead opens the login screen prefilled with its
 * username. nextStarted reads the application's queue of started activities, so earlier starts
 * must be drained before later checks.
 */
package com.chat.uikit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.R;
import com.chat.uikit.TabActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest {

    @Test
    public void theAccountsThatSignedInAreListedAndATapSwitchesToTheOther() {
        // Ann's token is kept so the switch can be checked to restore exactly that token.
        TestSession.signIn("u1", "Ann");
        String annToken = WKConfig.getInstance().getToken();
        TestSession.signIn("u2", "Bob");

        ChangeAccountActivity activity = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerRecordView);
        // Bob signed in last, so he is in row 0 and Ann is in row 1.
        assertEquals("Bob", ((TextView) row(list, 0).findViewById(R.id.userNameTV)).getText().toString());
        assertEquals("Ann", ((TextView) row(list, 1).findViewById(R.id.userNameTV)).getText().toString());

        // Tapping the account already in use starts no activity.
        row(list, 0).performClick();
        assertNull(nextStarted());
        row(list, 1).performClick();
        assertEquals("u1", WKConfig.getInstance().getUid());
        assertEquals(annToken, WKConfig.getInstance().getToken());
        assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A message sent after the switch must carry u1 as its sender, so the IM layer follows the
        // switched account too.
        WKIM.getInstance().getMsgManager().sendMessage(new WKTextContent("hi"), null, "u2", WKChannelType.PERSONAL);
        assertEquals("u1", WKIM.getInstance().getMsgManager().getWithChannel("u2", WKChannelType.PERSONAL, 0, 1).get(0).fromUID);

        // The footer adds an account on an empty login screen.
        ((View) list.findViewById(R.id.addAccountLayout).getParent()).performClick();
        Intent login = nextStarted();
        assertEquals(WKLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra("username"));
    }

    @Test
    public void anAccountWhoseSessionEndedSignsInAgain() {
        TestSession.signIn("u3", "Cat");
        // Force logout ends Cat's session; the login screen it starts is drained so later
        // nextStarted calls see only new starts.
        EndpointManager.getInstance().invoke("wk_force_logout", WKConfig.getInstance().getToken());
        nextStarted();
        TestSession.signIn("u4", "Dan");

        ChangeAccountActivity activity = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerRecordView);
        assertEquals("Cat", ((TextView) row(list, 1).findViewById(R.id.userNameTV)).getText().toString());
        // Tapping the ended account leaves u4 signed in and opens the login screen with Cat's
        // username filled in.
        row(list, 1).performClick();
        assertEquals("u4", WKConfig.getInstance().getUid());
        Intent login = nextStarted();
        assertEquals(WKLoginActivity.class.getName(), login.getComponent().getClassName());
        WKLoginActivity screen = Robolectric.buildActivity(WKLoginActivity.class, login).setup().get();
        assertEquals("user_u3", ((EditText) screen.findViewById(com.chat.login.R.id.usernameEt)).getText().toString());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The row must already be bound, or findViewHolderForAdapterPosition returns null and this
     * fails.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
