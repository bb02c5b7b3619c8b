/*
 * Drives the user detail screen under Robolectric for a session signed in through TestSession. The
 * first test opens the detail for a saved personal channel, checks the shown name, and checks that
 * the message button starts the chat for that channel id. The second test starts on the blacklist
 * screen and follows a row into the detail. There it taps the blacklist toggle and hands the
 * detail's OK result back by hand, after which the blacklist must reload to empty and the api's
 * list for the signed-in user must be empty too.
 */
package com.chat.uikit.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.user.security.MyBlackListUsersActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    /** A user channel that is no friend, so it stays out of other tests' contact lists. */
    private static void saveUser(String uid, String name) {
        // saveOrUpdateChannel stores only the channel record, and nothing here adds a friend
        // relation.
        WKChannel channel = new WKChannel(uid, WKChannelType.PERSONAL);
        channel.channelName = name;
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
    }

    /** The detail as a contact row starts it (TabActivityTest checks the row builds this Intent). */
    @Test
    public void theDetailShowsTheUsersChannelAndItsMessageButtonOpensTheChat() {
        TestSession.signIn("ud1", "Uma");
        saveUser("ud2", "Vic");
        Intent detail = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.chat.uikit.user.UserDetailActivity")
                .putExtra("uid", "ud2");
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        assertEquals("Vic", ((TextView) activity.findViewById(R.id.nameTv)).getText().toString());
        activity.findViewById(R.id.sendMsgBtn).performClick();
        // getNextStartedActivity returns null when the button started nothing, so a missing start
        // fails below as a NullPointerException rather than an assertion.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ud2", chat.getStringExtra("channelId"));
    }

    @Test
    public void theBlacklistReloadsAfterTheDetailTakesTheUserOff() {
        ApiStandIn api = TestSession.signIn("ud3", "Wes");
        saveUser("ud4", "Xan");
        api.account().blacklistOf("ud3").add("ud4");
        MyBlackListUsersActivity blacklist = Robolectric.buildActivity(MyBlackListUsersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBlackListUsersActivity.class)).setup().visible().get();
        RecyclerView list = blacklist.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits until exactly one row, the one for ud4,
        // is laid out.
        TestSession.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The row starts the detail for a result, so its Intent comes from
        // getNextStartedActivityForResult. The same Intent later builds the detail and delivers
        // the result.
        Intent detail = shadowOf(blacklist).getNextStartedActivityForResult().intent;
        assertEquals("ud4", detail.getStringExtra("uid"));

        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        TextView state = activity.findViewById(R.id.blacklistTv);
        // Waiting for the label's expected text makes sure the detail has loaded the user's
        // blacklist state before the tap.
        TestSession.waitFor(() -> "移出黑名单".contentEquals(state.getText()));
        activity.findViewById(R.id.pushBlackLayout).performClick();
        // The detail's setResult is not routed back to the caller under Robolectric, so the next
        // line delivers it with receiveResult.
        TestSession.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        shadowOf(blacklist).receiveResult(detail, Activity.RESULT_OK, null);
        TestSession.waitFor(() -> blacklist.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        assertEquals(0, api.account().blacklistOf("ud3").size());
    }
}
