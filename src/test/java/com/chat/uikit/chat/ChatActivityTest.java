/*
 * Robolectric tests that drive ChatActivity end to end with a signed-in TestSession and the WKIM
 * message store. Messages are pushed in through the receive helpers, which call receiveMsg. The
 * screen is built from an Intent, either one started by an endpoint or one built by the test.
 * Assertions read bound rows through text, adapter data, or the read reports kept by the
 * ApiStandIn. Loading and delivery are asynchronous, so each check that depends on them is
 * preceded by TestSession.waitFor.
 */
package com.chat.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.TestSession;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.ChatToolBarMenu;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.base.msg.IConversationContext;
import com.chat.base.msgitem.WKUIChatMsgItemEntity;
import com.chat.uikit.R;
import com.chat.uikit.chat.settings.ChatBgManager;
import com.chat.uikit.chat.settings.ChatBgSetting;
import com.chat.uikit.chat.sticker.views.StickersKeyboardView;
import com.chat.uikit.view.ChatInputPanel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    // Ids of this class alone: the IM stand-in keeps every chat of the run, and calls leave records in theirs.
    private static final String BOB = "bob_ch1";
    private static final String CAROL = "carol_ch1";
    private static final String DAVE = "dave_ch1";
    private static final String ERIN = "erin_ch1";

    @Test
    public void aConversationOpenedFromTheWebEndpointShowsItsMessagesSendsTextAndActsOnToolbarEntries() {
        TestSession.signIn("u1", "Ann");
        WKChannel channel = new WKChannel(BOB, WKChannelType.PERSONAL);
        channel.channelName = "Bob";
        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        // All three BOB messages are stored before the screen opens, so they load from storage as
        // rows 0, 1 and 2 in arrival order.
        receive("{\"type\":1,\"content\":\"hello Ann\"}");
        // The row is expected to read 01:05 for a value of 65000. That is 65 seconds, so the
        // duration is rendered as milliseconds.
        receive("{\"type\":9989,\"call_type\":1,\"content\":{\"channel\":{\"msg\":\"通话时长\",\"second\":65000,\"uid\":\"u1\"},"
                + "\"from\":{\"msg\":\"通话时长\",\"second\":65000,\"uid\":\"bob_ch1\"}}}");
        // The tip row asserted at row 2 takes the name Bob from from_name in this payload.
        receive("{\"type\":1014,\"from_uid\":\"bob_ch1\",\"from_name\":\"Bob\"}");
        List<IConversationContext> toolbarTaps = new ArrayList<>();
        // Registers an extra toolbar entry tagged "test_tool" under the "wk_chat_tool_bar"
        // endpoint. Its callback records the conversation context it is given, and the test later
        // expects that context to be the ChatActivity itself.
        EndpointManager.getInstance().setMethod("test_tool", "wk_chat_tool_bar", 1, object ->
                new ChatToolBarMenu("test_tool", R.mipmap.camera_send, -1, null, (selected, ctx) -> toolbarTaps.add(ctx)));

        // The web container opens a conversation through the chat module's endpoint.
        Activity web = Robolectric.buildActivity(Activity.class).setup().get();
        // The endpoint starts the screen rather than returning it. The test catches the started
        // Intent and builds the activity from it, so the extras that the endpoint writes are what
        // the screen reads.
        EndpointManager.getInstance().invoke("chat_show_chat_view", new ChatViewMenu(web, BOB, WKChannelType.PERSONAL, 0L, true));
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        assertEquals("Bob", ((TextView) chat.findViewById(R.id.titleCenterTv)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Row 2 is the last preloaded message, so waiting for its holder means all three rows are
        // bound.
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("hello Ann", text(list, 0, R.id.textContentTv));
        assertEquals("通话时长 01:05", text(list, 1, R.id.contentTv));
        assertEquals("Bob在聊天中截屏了", text(list, 2, R.id.tipsTv));

        ChatInputPanel input = chat.findViewById(R.id.chat_input_panel);
        input.editText.setText("hi Bob");
        input.sendButton.performClick();
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("hi Bob", text(list, 3, R.id.textContentTv));
        // Reads back the first 10 stored messages. The sent text is index 3, after the three
        // received ones, and must carry the signed-in uid as sender and status 1.
        List<WKMsg> stored = WKIM.getInstance().getMsgManager().getWithChannel(BOB, WKChannelType.PERSONAL, 0, 10);
        assertEquals("u1", stored.get(3).fromUID);
        assertEquals(1, stored.get(3).status);

        // The entry is found by the same tag it was registered with in setMethod.
        View tool = input.toolBarLayout.findViewWithTag("test_tool");
        tool.performClick();
        assertSame(chat, toolbarTaps.get(0));
    }

    @Test
    public void theKeyboardTypesEmojiAndTheChosenBackgroundFollowsTheSettings() {
        TestSession.signIn("u1", "Ann");
        // The setting is saved before the activity is built, so the screen reads index 2 when it
        // is created.
        ChatBgSetting setting = ChatBgManager.getChatBgSetting(BOB, WKChannelType.PERSONAL);
        setting.index = 2;
        ChatBgManager.setChatBg(BOB, WKChannelType.PERSONAL, setting);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", BOB).putExtra("channelType", WKChannelType.PERSONAL);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ImageView background = chat.findViewById(R.id.imageView);
        assertEquals(R.mipmap.chat_bg_2, shadowOf(background.getBackground()).getCreatedFromResId());
        setting.index = 3;
        ChatBgManager.setChatBg(BOB, WKChannelType.PERSONAL, setting);
        // Saving index 3 alone is not asserted to change the open screen. The "reset_chat_bg"
        // endpoint is what makes it reapply the background.
        EndpointManager.getInstance().invoke("reset_chat_bg", setting);
        assertEquals(R.mipmap.chat_bg_3, shadowOf(background.getBackground()).getCreatedFromResId());

        ChatInputPanel input = chat.findViewById(R.id.chat_input_panel);
        input.toolBarLayout.findViewWithTag("wk_chat_tool_bar_sticker").performClick();
        // Runs the main-looper work posted by the sticker tap before more_panel is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = chat.findViewById(R.id.more_panel);
        assertTrue(panel.getChildAt(0) instanceof StickersKeyboardView);
        ArrayList<View> emoji = new ArrayList<>();
        // Emoji cells are found by content description. The click below goes to the parent of the
        // matched view.
        panel.findViewsWithText(emoji, "😂", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        input.editText.setText("ok");
        // The cursor is placed after the 2 characters of "ok", so the emoji is appended at the
        // end.
        input.editText.setSelection(2);
        ((View) emoji.get(0).getParent()).performClick();
        assertEquals("ok😂", input.editText.getText().toString());
        // 😂 is two UTF-16 chars, so the result "ok" shows that one delete tap removes the whole
        // emoji, not half of it.
        panel.getChildAt(0).findViewById(R.id.deleteIv).performClick();
        assertEquals("ok", input.editText.getText().toString());
    }

    @Test
    public void receivedMessagesAskingForAReceiptAreReportedReadWhileTheConversationIsShown() {
        ApiStandIn api = TestSession.signIn("u1", "Ann");
        // Receipt 1 asks for a read receipt and receipt 0 does not. Only the first message is
        // therefore expected in readBy.
        WKMsg before = receive(CAROL, "{\"type\":1,\"content\":\"are you there\"}", 1);
        receive(CAROL, "{\"type\":1,\"content\":\"no receipt asked\"}", 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", CAROL).putExtra("channelType", WKChannelType.PERSONAL);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        TestSession.waitFor(() -> api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).size() == 1);
        assertEquals(before.messageID, api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).get(0));

        // A receipt-requesting message that arrives while the screen is shown is reported without
        // any further action, as the second entry.
        WKMsg later = receive(CAROL, "{\"type\":1,\"content\":\"hello?\"}", 1);
        TestSession.waitFor(() -> api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).size() == 2);
        assertEquals(later.messageID, api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).get(1));

        // Hidden, the screen keeps what arrives for when it is shown again.
        controller.pause();
        WKMsg whileAway = receive(CAROL, "{\"type\":1,\"content\":\"bye\"}", 1);
        // Four items means the paused screen still added the message to its list, while readBy
        // stays at 2 until the screen is resumed.
        TestSession.waitFor(() -> controller.get().getChatAdapter().getItemCount() == 4);
        assertEquals(2, api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).size());
        controller.resume();
        // Resuming reports the kept message, so it becomes the third read entry.
        TestSession.waitFor(() -> api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).size() == 3);
        assertEquals(whileAway.messageID, api.messages().readBy("u1", CAROL, WKChannelType.PERSONAL).get(2));
    }

    @Test
    public void aMessageArrivingWhileTheReaderIsUpTheListIsAnnouncedInsteadOfScrolledTo() {
        TestSession.signIn("u1", "Ann");
        // 60 messages are more than the 50 the first page loads (see the ERIN test). Scrolling to
        // the top later pulls in the remaining 10.
        for (int i = 0; i < 60; i++) receive(DAVE, "{\"type\":1,\"content\":\"line " + i + "\"}", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", DAVE).putExtra("channelType", WKChannelType.PERSONAL);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        View marker = chat.findViewById(R.id.chatUnreadLayout);

        // Moving to the top puts the reader away from the newest row, so new arrivals should not
        // scroll the list.
        list.scrollToPosition(0);
        // Waiting for 60 items ensures the older page has loaded before the new messages arrive.
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 60);
        receive(DAVE, "{\"type\":1,\"content\":\"new one\"}", 0);
        receive(DAVE, "{\"type\":1,\"content\":\"and another\"}", 0);
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 62);
        // Two arrivals while the reader is up the list must raise the marker with count 2.
        // canScrollVertically(1) confirms that the list did not jump to the bottom.
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals("2条新消息", ((TextView) marker.findViewById(R.id.msgCountTv)).getText().toString());
        assertTrue(list.canScrollVertically(1));

        // Tapping the marker must bring the newest row, position 61 of 62, into view and hide the
        // marker.
        marker.performClick();
        TestSession.waitFor(() -> list.findViewHolderForAdapterPosition(61) != null);
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void theRowThatWasFirstStaysLinkedToTheRowAfterItWhenOlderMessagesArePrepended() {
        TestSession.signIn("u1", "Ann");
        // 55 messages against a first page of 50 leaves 5 older ones to prepend.
        for (int i = 0; i < 55; i++) receive(ERIN, "{\"type\":1,\"content\":\"line " + i + "\"}", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", ERIN).putExtra("channelType", WKChannelType.PERSONAL);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 50);

        ((RecyclerView) chat.findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Scrolling to row 0 loads the older page, which raises the count from 50 to 55.
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 55);
        // rows 0-4 are the older page; row 5 was the first one shown
        List<WKUIChatMsgItemEntity> rows = chat.getChatAdapter().getData();
        // Rows 4 and 5 are the seam between the prepended page and the first page. assertSame
        // requires that the neighbour links point to the very same WKMsg objects.
        assertSame(rows.get(4).wkMsg, rows.get(5).previousMsg);
        assertSame(rows.get(6).wkMsg, rows.get(5).nextMsg);
    }

    /**
     * Shorthand for a BOB message that asks for no receipt.
     */
    private static void receive(String payload) {
        receive(BOB, payload, 0);
    }

    /**
     * channelID and fromUID are both set to from, which makes the peer the sender in its own
     * personal chat. The message object given to receiveMsg is returned so that tests can compare
     * its messageID with the read reports.
     */
    private static WKMsg receive(String from, String payload, int receipt) {
        WKMsg msg = new WKMsg();
        msg.channelID = from;
        msg.channelType = WKChannelType.PERSONAL;
        msg.fromUID = from;
        msg.content = payload;
        msg.setting = new WKMsgSetting();
        msg.setting.receipt = receipt;
        WKIM.getInstance().getMsgManager().receiveMsg(msg);
        return msg;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * wait for the position before calling this.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
