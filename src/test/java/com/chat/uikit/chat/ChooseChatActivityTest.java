/*
 * Opens ChooseChatActivity through the "chat_show_choose_chat" endpoint with a ChatChooseContacts
 * callback that collects the channels handed back. Two conversations, one personal and one group,
 * get a message each so that they appear as rows. The test taps rows by displayed name, then taps
 * the title's right button. It checks which channels reach the callback and that the screen
 * finishes.
 */
package com.chat.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatChooseContacts;
import com.chat.base.endpoint.entity.ChooseChatMenu;
import com.chat.uikit.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseChatActivityTest {

    @Test
    public void theChatsPickedToForwardToAreHandedBackToTheCaller() {
        TestSession.signIn("u1", "Ann");
        WKChannel erin = new WKChannel("erin_c2", WKChannelType.PERSONAL);
        erin.channelName = "Erin";
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(erin);
        WKChannel team = new WKChannel("team_c2", WKChannelType.GROUP);
        team.channelName = "Team";
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(team);
        // A received message gives each channel a conversation, which is what makes it appear in
        // the picker list.
        receive(erin);
        receive(team);
        List<WKChannel> picked = new ArrayList<>();

        EndpointManager.getInstance().invoke("chat_show_choose_chat",
                new ChooseChatMenu(new ChatChooseContacts(picked::addAll), new WKTextContent("look at this")));
        // The endpoint is invoked without an activity, so the started Intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ChooseChatActivity activity = Robolectric.buildActivity(ChooseChatActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSession.waitFor(() -> list.getChildCount() > 0);

        // Tapping Erin twice leaves it unselected, so only Team is handed back. A second tap
        // undoes the first.
        row(list, "Team").performClick();
        row(list, "Erin").performClick();
        row(list, "Erin").performClick();
        // The right title button confirms the choice, passes the picked channels to the callback
        // and finishes the screen.
        activity.findViewById(R.id.titleRightTv).performClick();

        assertEquals(1, picked.size());
        assertEquals("team_c2", picked.get(0).channelID);
        assertTrue(activity.isFinishing());
    }

    private static void receive(WKChannel channel) {
        WKMsg msg = new WKMsg();
        msg.channelID = channel.channelID;
        msg.channelType = channel.channelType;
        // The sender is a uid other than the signed-in u1.
        msg.fromUID = "someone";
        msg.content = "{\"type\":1,\"content\":\"hi\"}";
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
    }

    /**
     * Searches only the rows currently attached to the RecyclerView. A name that is not laid out
     * fails with an AssertionError.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nameTv)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }
}
