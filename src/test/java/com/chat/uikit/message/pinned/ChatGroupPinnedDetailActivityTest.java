/*
 * Runs the group pinned-message flow end to end under Robolectric. A signed-in user, a group with
 * three members and two pins are set up through WKIM and the api object. ChatActivity then shows
 * the latest pin in its banner, and its detail icon opens ChatGroupPinnedDetailActivity. The clear
 * action is tried first by a plain member and then by a manager. The helpers build message
 * payloads, confirm the newest dialog and read list rows, so they assume that dialog or row
 * already exists.
 */
package com.chat.uikit.message.pinned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupPinnedDetailActivityTest {
    /**
     * One channel id is shared by the channel, its members and both pins, so they all land in the
     * same group.
     */
    private static final String GROUP = "g_pinned";

    @Test
    public void theGroupsPinnedMessagesAreListedAndAManagerClearsThemAll() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // The channel and its members are stored before ChatActivity is built, so they already
        // exist when the chat first loads.
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(new WKChannel(GROUP, WKChannelType.GROUP));
        List<WKChannelMember> members = new ArrayList<>();
        for (String uid : new String[]{"u1", "u2", "u3"}) {
            WKChannelMember member = new WKChannelMember();
            member.channelID = GROUP;
            member.channelType = WKChannelType.GROUP;
            member.memberUID = uid;
            members.add(member);
        }
        WKIM.getInstance().getChannelMembersManager().saveOrUpdateChannelMembers(members);
        // The second pin is the text the banner is expected to show. The detail list is expected
        // to put the first pin at row 0 and the second at row 1.
        api.messages().pin(GROUP, WKChannelType.GROUP, "501", 1, "u2", text("meeting at 9"));
        api.messages().pin(GROUP, WKChannelType.GROUP, "502", 2, "u3", text("bring the slides"));

        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", GROUP).putExtra("channelType", WKChannelType.GROUP);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        View pinnedLayout = chat.findViewById(R.id.pinnedLayout);
        // The banner is checked only once waitFor sees it visible, because it is filled after
        // setup has returned.
        TestSession.waitFor(() -> pinnedLayout.getVisibility() == View.VISIBLE);
        assertEquals("bring the slides", ((TextView) chat.findViewById(R.id.tvPinnedContent)).getText().toString());

        ImageView detailIcon = chat.findViewById(R.id.ivPinnedDetail);
        assertNotNull(detailIcon.getDrawable());
        detailIcon.performClick();
        // The intent fired by the icon click is reused to build the detail screen, so that screen
        // receives exactly the extras the chat passed.
        Intent detailIntent = shadowOf(chat).getNextStartedActivity();
        ChatGroupPinnedDetailActivity detail = Robolectric.buildActivity(ChatGroupPinnedDetailActivity.class, detailIntent).setup().get();
        assertEquals("2条置顶消息", ((TextView) detail.findViewById(R.id.titleCenterTv)).getText().toString());
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Waiting for position 1 means both rows are bound before rowText reads them. On an
        // unbound position, findViewHolderForAdapterPosition returns null and rowText would fail.
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("meeting at 9", rowText(list, 0));
        assertEquals("bring the slides", rowText(list, 1));

        // Only the group's managers may clear: the server's refusal is shown and the screen stays.
        TextView clear = detail.findViewById(R.id.tvPinnedClear);
        assertEquals("清空置顶消息", clear.getText().toString());
        clear.performClick();
        confirm();
        // The refusal arrives asynchronously, so the toast is polled for before its text is
        // compared.
        TestSession.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("只有群管理员可以清空置顶消息", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // After the refusal, both pins are still stored for the group.
        assertEquals(2, api.messages().pinnedCount(GROUP, WKChannelType.GROUP));

        // Once u1 is a manager, the same button and confirm succeed and finish the detail screen.
        api.messages().addManager(GROUP, "u1");
        detail.findViewById(R.id.tvPinnedClear).performClick();
        confirm();
        TestSession.waitFor(detail::isFinishing);
        assertEquals(0, api.messages().pinnedCount(GROUP, WKChannelType.GROUP));
        // pinnedLayout belongs to the chat screen captured earlier, so this checks that the
        // still-open chat hides its banner after the clear.
        TestSession.waitFor(() -> pinnedLayout.getVisibility() == View.GONE);
    }

    /**
     * Builds the payload both pins use: a type of 1 plus the given content.
     */
    private static JSONObject text(String content) {
        JSONObject payload = new JSONObject();
        payload.put("type", 1);
        payload.put("content", content);
        return payload;
    }

    /**
     * The latest dialog must be an androidx AlertDialog. Any other dialog type fails the cast, and
     * having no dialog at all fails with a null.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the content text of a row that must already be bound, which is why the callers wait
     * first.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textContentTv)).getText().toString();
    }
}
