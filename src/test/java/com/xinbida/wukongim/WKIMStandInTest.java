// Tests of the in-memory stand-in for the IM SDK (com.xinbida.wukongim).
package com.xinbida.wukongim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xinbida.wukongim.entity.WKCMD;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKConversationMsg;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.entity.WKSendOptions;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;
import com.xinbida.wukongim.utils.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WKIMStandInTest {

    public static class PingContent extends WKMessageContent {
        public String word;

        public PingContent() {
            type = 4242;
        }

        @Override
        public JSONObject encodeMsg() {
            JSONObject json = new JSONObject();
            try {
                json.put("word", word);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return json;
        }

        @Override
        public WKMessageContent decodeMsg(JSONObject jsonObject) {
            word = jsonObject.optString("word");
            return this;
        }
    }

    private static String newId() {
        return "g_" + UUID.randomUUID();
    }

    @Test
    public void aSentMessageIsStoredAckedRefreshedAndShownInItsConversation() {
        WKIM im = WKIM.getInstance();
        im.setUid("u_me");
        String group = newId();
        WKChannel channel = new WKChannel(group, WKChannelType.GROUP);
        channel.channelName = "G";
        im.getChannelManager().saveOrUpdateChannel(channel);

        List<WKMsg> acks = new ArrayList<>();
        List<Integer> refreshStatuses = new ArrayList<>();
        im.getMsgManager().addOnSendMsgAckListener("t", acks::add);
        im.getMsgManager().addOnRefreshMsgListener("t", (msg, left) -> {
            if (group.equals(msg.channelID)) refreshStatuses.add(msg.status);
        });

        WKSendOptions options = new WKSendOptions();
        options.setting.receipt = 1;
        im.getMsgManager().sendWithOptions(new WKTextContent("hello"), channel, options);
        WKMsgSetting setting = new WKMsgSetting();
        im.getMsgManager().sendMessage(new WKTextContent("again"), setting, group, WKChannelType.GROUP);

        assertEquals(2, acks.size());
        WKMsg first = acks.get(0);
        assertEquals(1, first.status);
        assertEquals(1, first.messageSeq);
        assertEquals(2, acks.get(1).messageSeq);
        assertNotNull(first.messageID);
        assertEquals("u_me", first.fromUID);
        assertEquals(1, first.setting.receipt);
        assertSame(channel, first.getChannelInfo());
        assertTrue(first.content.contains("\"type\":1"));
        assertEquals(4, refreshStatuses.size());
        assertSame(first, im.getMsgManager().getWithClientMsgNO(first.clientMsgNO));
        assertSame(first, im.getMsgManager().getWithMessageID(first.messageID));

        WKConversationMsg conv = find(im.getConversationManager().getWithChannelType(WKChannelType.GROUP), group);
        assertEquals(acks.get(1).clientMsgNO, conv.lastClientMsgNO);
        assertEquals(2, conv.lastMsgSeq);
        assertEquals(0, conv.unreadCount);
        assertEquals(group, im.getConversationManager().getWithChannelType(WKChannelType.GROUP).get(0).channelID);

        WKMsg in = new WKMsg();
        in.channelID = group;
        in.channelType = WKChannelType.GROUP;
        in.fromUID = "u_other";
        in.content = "{\"type\":1,\"content\":\"hi\"}";
        im.getMsgManager().receiveMsg(in);
        assertEquals(1, conv.unreadCount);
        assertEquals("hi", ((WKTextContent) in.baseContentMsgModel).content);
        assertEquals(3, in.messageSeq);
        assertTrue(im.getMsgManager().canAccessMessageMedia(in));

        WKMsg revoked = new WKMsg();
        revoked.channelID = group;
        revoked.channelType = WKChannelType.GROUP;
        revoked.clientMsgNO = in.clientMsgNO;
        revoked.content = in.content;
        revoked.remoteExtra.revoke = 1;
        im.getMsgManager().receiveMsg(revoked);
        assertFalse(im.getMsgManager().canAccessMessageMedia(in));
        assertEquals(1, conv.unreadCount);

        im.getMsgManager().updateViewedAt(1, 1234L, first.clientMsgNO);
        assertEquals(1234L, first.viewedAt);
        im.getMsgManager().removeRefreshMsgListener("t");
    }

    @Test
    public void registeredContentTypesDecodeFromPayloadsAndQueryByType() {
        WKIM im = WKIM.getInstance();
        im.getMsgManager().registerContentMsg(PingContent.class);
        PingContent decoded = (PingContent) im.getMsgManager().getMsgContentModel("{\"type\":4242,\"word\":\"pong\"}");
        assertEquals("pong", decoded.word);
        assertNull(im.getMsgManager().getMsgContentModel("{\"type\":777}"));
        WKTextContent text = (WKTextContent) im.getMsgManager().getMsgContentModel("{\"type\":1,\"content\":\"x\"}");
        assertEquals("x", text.content);

        String user = newId();
        PingContent p = new PingContent();
        p.word = "w";
        im.getMsgManager().sendMessage(p, null, user, WKChannelType.PERSONAL);
        im.getMsgManager().sendMessage(p, null, user, WKChannelType.PERSONAL);
        List<WKMsg> list = im.getMsgManager().getWithContentType(4242, 0, 20);
        assertTrue(list.size() >= 2);
        assertTrue(list.get(0).clientSeq > list.get(1).clientSeq);
        assertEquals(1, im.getMsgManager().getWithContentType(4242, list.get(0).clientSeq, 1).size());
    }

    @Test
    public void commandsFromAnotherThreadReachListenersOnTheMainLooper() throws Exception {
        List<WKCMD> got = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        CMDManager cmd = WKIM.getInstance().getCMDManager();
        cmd.addCmdListener("t", c -> {
            got.add(c);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        Thread t = new Thread(() -> cmd.handleCMD("room.invoke.cancel", new JSONObject()));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("room.invoke.cancel", got.get(0).cmdKey);
        assertEquals(Collections.singletonList(true), onMain);
        cmd.removeCmdListener("t");
        cmd.handleCMD("x", null);
        assertEquals(1, got.size());
        cmd.setRSAPublicKey("k");
        assertEquals("k", cmd.getRSAPublicKey());

        List<Integer> statuses = new ArrayList<>();
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("t", (s, r) -> statuses.add(s));
        WKIM.getInstance().getConnectionManager().setConnectionStatus(6, "synced");
        WKIM.getInstance().getConnectionManager().disconnect(true);
        assertEquals(6, (int) statuses.get(0));
        assertEquals(0, (int) statuses.get(1));
    }

    @Test
    public void channelsAndMembersAreHeldInMemory() {
        WKIM im = WKIM.getInstance();
        String group = newId();
        WKChannel c = new WKChannel(group, WKChannelType.GROUP);
        c.follow = 1;
        im.getChannelManager().saveOrUpdateChannel(c);
        List<WKChannel> refreshed = new ArrayList<>();
        im.getChannelManager().addOnRefreshChannelInfo("t", (ch, end) -> refreshed.add(ch));
        im.getChannelManager().updateAvatarCacheKey(group, WKChannelType.GROUP, "k1");
        im.getChannelManager().fetchChannelInfo(group, WKChannelType.GROUP);
        im.getChannelManager().fetchChannelInfo("nope", WKChannelType.GROUP);
        assertEquals(2, refreshed.size());
        assertEquals("k1", im.getChannelManager().getChannel(group, WKChannelType.GROUP).avatarCacheKey);
        assertNull(im.getChannelManager().getChannel(group, WKChannelType.PERSONAL));
        assertTrue(im.getChannelManager().getWithFollowAndStatus(WKChannelType.GROUP, 1, 1).contains(c));
        List<String> ids = new ArrayList<>();
        ids.add("nope");
        ids.add(group);
        assertEquals(Collections.singletonList(c), im.getChannelManager().getWithChannelIdsAndChannelType(ids, WKChannelType.GROUP));
        im.getChannelManager().removeRefreshChannelInfo("t");

        WKChannelMember m = new WKChannelMember();
        m.channelID = group;
        m.channelType = WKChannelType.GROUP;
        m.memberUID = "u1";
        m.role = 1;
        im.getChannelMembersManager().saveOrUpdateChannelMembers(Collections.singletonList(m));
        assertSame(m, im.getChannelMembersManager().getMember(group, WKChannelType.GROUP, "u1"));
        assertNull(im.getChannelMembersManager().getMember(group, WKChannelType.GROUP, "u2"));

        assertEquals("01:05", DateUtils.formatDuration(65));
        assertEquals("1:00:01", DateUtils.formatDuration(3601));
    }

    private static WKConversationMsg find(List<WKConversationMsg> list, String channelID) {
        for (WKConversationMsg c : list) if (channelID.equals(c.channelID)) return c;
        throw new AssertionError("no conversation " + channelID);
    }
}
