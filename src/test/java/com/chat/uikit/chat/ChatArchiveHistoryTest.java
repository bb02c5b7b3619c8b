/*
 * Checks that ChatActivity fills history older than the local store from the ApiStandIn archive,
 * one page per scroll to the top. It also checks that this happens for the OWNER account in PEER,
 * while another account opening the same conversation sees only the single local message. The same
 * conversation is opened twice under different sign-ins, and both screens are compared afterwards.
 */
package com.chat.uikit.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.TestSession;
import com.chat.uikit.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatArchiveHistoryTest {
    // The one account and conversation ArchiveRecoveryScope lets recover archived history.
    private static final String OWNER = "0204597e8e384fca930ec0219d8fc2df";
    private static final String PEER = "1072c776350e416a818a0976c9bb8ee2";

    @Test
    public void olderMessagesComeFromTheArchivePageByPageOnlyForTheConversationInScope() {
        // The first sign-in is not the scoped account. The archive is filled with a1 to a25, with
        // timestamps rising by one per message.
        ApiStandIn api = TestSession.signIn("someone_else", "Eve");
        for (int i = 1; i <= 25; i++) {
            api.messages().archive(PEER, WKChannelType.PERSONAL, "a" + i, PEER, 1_700_000_000L + i, text("archived " + i));
        }
        WKMsg local = new WKMsg();
        local.channelID = PEER;
        local.channelType = WKChannelType.PERSONAL;
        local.fromUID = PEER;
        local.content = "{\"type\":1,\"content\":\"latest\"}";
        // The only locally stored message, newer than every archived one.
        WKIM.getInstance().getMsgManager().receiveMsg(local);

        // Opened under someone_else, this screen must end with just the local row. That is
        // asserted after the owner's screen has loaded.
        ChatActivity other = open();
        TestSession.waitFor(() -> ((RecyclerView) other.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0) != null);

        TestSession.signIn(OWNER, "Owner");
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // 21 items are the 20 newest archived messages (6 to 25) plus "latest". The first archive
        // page therefore holds 20 messages.
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 21);
        assertEquals("archived 6", text(chat, 0));
        assertEquals("latest", text(chat, 20));
        // The owner's archive load must not leak into the screen opened under the other account.
        assertEquals(1, other.getChatAdapter().getItemCount());

        list.scrollToPosition(0);
        // Scrolling to the top fetches the remaining 5 archived messages (1 to 5) ahead of row
        // "archived 6", giving 26 items.
        TestSession.waitFor(() -> chat.getChatAdapter().getItemCount() == 26);
        assertEquals("archived 1", text(chat, 0));
        assertEquals("archived 5", text(chat, 4));
        assertEquals("archived 6", text(chat, 5));
    }

    private static ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("channelId", PEER).putExtra("channelType", WKChannelType.PERSONAL);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static JSONObject text(String content) {
        JSONObject payload = new JSONObject();
        payload.put("type", 1);
        payload.put("content", content);
        return payload;
    }

    /**
     * Reads display text from adapter data rather than views, so the row need not be laid out.
     */
    private static String text(ChatActivity chat, int position) {
        return chat.getChatAdapter().getData().get(position).wkMsg.baseContentMsgModel.getDisplayContent();
    }
}
