/*
 * Unit-tests GroupInviteMessageLookup.resolve and GroupInviteReview.findReminderMessage, which tie
 * a group reminder to its invitation message. resolve takes the reminder, the local message or
 * null, a fetch callback that gets the channel id, the seq and a listener, and a result callback
 * that gets a Status and a message. A matching local invitation is FOUND without a fetch. A
 * revoked or null one is fetched by seq: the fetched message is FOUND with payload type 1009,
 * UNAVAILABLE with type 1, and a failed fetch gives FAILED.
 */
package com.chat.uikit.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKReminder;
import com.xinbida.wukongim.entity.WKSyncChannelMsg;
import com.xinbida.wukongim.entity.WKSyncRecent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteMessageLookupTest {

    @Test
    public void theConversationsInvitationIsUsedWhenItIsTheOneTheReminderNames() {
        WKMsg local = invite("g1", "m7", 7);
        List<Object> results = new ArrayList<>();
        GroupInviteMessageLookup.resolve(reminder("g1", "m7", 7), local,
                (channelId, seq, listener) -> fail("no fetch"), (status, msg) -> { results.add(status); results.add(msg); });
        assertEquals(GroupInviteMessageLookup.Status.FOUND, results.get(0));
        assertSame(local, results.get(1));

        // Another seq, another channel or another type is not the reminder's message.
        assertNull(GroupInviteReview.findReminderMessage(reminder("g1", "m7", 8), Collections.singletonList(local)));
        assertNull(GroupInviteReview.findReminderMessage(reminder("g2", "m7", 7), Collections.singletonList(local)));
        local.type = 1;
        assertNull(GroupInviteReview.findReminderMessage(reminder("g1", "m7", 7), Collections.singletonList(local)));
    }

    @Test
    public void aRevokedOrMissingLocalMessageIsFetchedAndOnlyAMatchingInvitationIsFound() {
        WKMsg revoked = invite("g1", "m9", 9);
        // Marked revoked through remoteExtra.revoke, so the local copy is not used and the message
        // is fetched instead.
        revoked.remoteExtra.revoke = 1;
        List<Object> results = new ArrayList<>();
        GroupInviteMessageLookup.resolve(reminder("g1", "m9", 9), revoked, (channelId, seq, listener) -> {
            // The fetch asks for the reminder's seq.
            assertEquals(9, seq);
            WKSyncChannelMsg page = new WKSyncChannelMsg();
            page.messages = List.of(recent("g1", "m9", 9, 1009));
            // The listener is called inside the fetch, so the results are filled by the time
            // resolve returns.
            listener.onSuccess(page);
        }, (status, msg) -> { results.add(status); results.add(msg); });
        assertEquals(GroupInviteMessageLookup.Status.FOUND, results.get(0));
        assertEquals("m9", ((WKMsg) results.get(1)).messageID);

        results.clear();
        GroupInviteMessageLookup.resolve(reminder("g1", "m9", 9), null, (channelId, seq, listener) -> {
            WKSyncChannelMsg page = new WKSyncChannelMsg();
            // Same ids but payload type 1, so the fetched message is not the invitation and the
            // status is UNAVAILABLE.
            page.messages = List.of(recent("g1", "m9", 9, 1));
            listener.onSuccess(page);
        }, (status, msg) -> results.add(status));
        GroupInviteMessageLookup.resolve(reminder("g1", "m9", 9), null,
                (channelId, seq, listener) -> listener.onFail(500, ""), (status, msg) -> results.add(status));
        assertEquals(List.of(GroupInviteMessageLookup.Status.UNAVAILABLE, GroupInviteMessageLookup.Status.FAILED), results);
    }

    private static WKMsg invite(String channelId, String messageId, int seq) {
        WKMsg msg = new WKMsg();
        msg.channelID = channelId;
        msg.channelType = WKChannelType.GROUP;
        msg.messageID = messageId;
        msg.messageSeq = seq;
        // 1009 is the type that findReminderMessage accepts. Setting it to 1, as the first test
        // does, makes the match fail.
        msg.type = 1009;
        return msg;
    }

    private static WKReminder reminder(String channelId, String messageId, long seq) {
        WKReminder reminder = new WKReminder();
        reminder.channelID = channelId;
        reminder.channelType = WKChannelType.GROUP;
        reminder.messageID = messageId;
        reminder.messageSeq = seq;
        return reminder;
    }

    /**
     * Builds a synced message the way the fetch returns it, with the type held in the payload map.
     */
    private static WKSyncRecent recent(String channelId, String messageId, int seq, int type) {
        WKSyncRecent recent = new WKSyncRecent();
        recent.channel_id = channelId;
        recent.channel_type = WKChannelType.GROUP;
        recent.message_id = messageId;
        recent.message_seq = seq;
        recent.payload = new HashMap<>();
        recent.payload.put("type", type);
        return recent;
    }
}
