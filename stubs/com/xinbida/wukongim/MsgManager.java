// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import android.text.TextUtils;

import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKMsgExtra;
import com.xinbida.wukongim.entity.WKMsgSetting;
import com.xinbida.wukongim.entity.WKSendOptions;
import com.xinbida.wukongim.interfaces.IRefreshMsg;
import com.xinbida.wukongim.interfaces.ISendACK;
import com.xinbida.wukongim.interfaces.IUploadAttachmentListener;
import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKTextContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages held in memory. A message sent is stored (client_seq, client_msg_no), shown in its
 * conversation, then acknowledged at once (message_id, message_seq, status 1): send-ack and refresh
 * listeners hear of it on the main looper.
 */
public final class MsgManager {
    private final Map<Integer, Class<? extends WKMessageContent>> contentTypes = new ConcurrentHashMap<>();
    private final List<WKMsg> messages = new ArrayList<>();
    private final Map<String, Integer> channelSeqs = new HashMap<>();
    private long clientSeq;
    private long messageID;
    private final Listeners<IRefreshMsg> refreshListeners = new Listeners<>();
    private final Listeners<ISendACK> ackListeners = new Listeners<>();
    private volatile IUploadAttachmentListener uploadAttachmentListener;

    MsgManager() {
        registerContentMsg(WKTextContent.class);
        registerContentMsg(WKVideoContent.class);
    }

    // ---- content types

    /** Registers a content class under the type its no-arg constructor sets. */
    public void registerContentMsg(Class<? extends WKMessageContent> contentClass) {
        contentTypes.put(newContent(contentClass).type, contentClass);
    }

    /** The content of a payload {"type":n,...}, decoded by the class registered for n; null if none. */
    public WKMessageContent getMsgContentModel(String payload) {
        if (TextUtils.isEmpty(payload)) return null;
        try {
            return decode(new JSONObject(payload));
        } catch (JSONException e) {
            return null;
        }
    }

    private WKMessageContent decode(JSONObject json) {
        Class<? extends WKMessageContent> cls = contentTypes.get(json.optInt("type"));
        if (cls == null) return null;
        return newContent(cls).decodeMsg(json);
    }

    private static WKMessageContent newContent(Class<? extends WKMessageContent> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("content class needs a public no-arg constructor: " + cls, e);
        }
    }

    private static String encode(WKMessageContent content) {
        JSONObject json = content.encodeMsg();
        if (json == null) json = new JSONObject();
        try {
            json.put("type", content.type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    // ---- sending

    public void sendMessage(WKMessageContent content, WKMsgSetting setting, String channelID, byte channelType) {
        WKSendOptions options = new WKSendOptions();
        if (setting != null) options.setting = setting;
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelID, channelType);
        if (channel == null) channel = new WKChannel(channelID, channelType);
        sendWithOptions(content, channel, options);
    }

    public void sendWithOptions(WKMessageContent content, WKChannel channel, WKSendOptions options) {
        if (content == null) throw new IllegalArgumentException("content is null");
        if (channel == null || TextUtils.isEmpty(channel.channelID)) throw new IllegalArgumentException("no channel");
        WKMsg msg = new WKMsg();
        msg.channelID = channel.channelID;
        msg.channelType = channel.channelType;
        msg.type = content.type;
        msg.baseContentMsgModel = content;
        msg.content = encode(content);
        msg.fromUID = WKIM.getInstance().getUid();
        msg.timestamp = System.currentTimeMillis() / 1000;
        if (options != null) {
            msg.robotID = options.robotID;
            msg.setting = options.setting;
        }
        synchronized (this) {
            msg.clientSeq = ++clientSeq;
            msg.clientMsgNO = UUID.randomUUID().toString().replace("-", "");
            msg.status = 0;
            messages.add(msg);
            WKIM.getInstance().getConversationManager().onMsg(msg, false);
        }
        refresh(msg);
        // A media message waits for the app to upload its attachment; a failed upload fails the send (status 2).
        IUploadAttachmentListener upload = uploadAttachmentListener;
        if (content instanceof WKMediaMessageContent && upload != null) {
            upload.onUploadAttachmentListener(msg, (isSuccess, uploaded) -> {
                if (isSuccess) {
                    msg.baseContentMsgModel = uploaded;
                    msg.content = encode(uploaded);
                    ack(msg);
                } else {
                    msg.status = 2;
                    refresh(msg);
                }
            });
            return;
        }
        // Acknowledged at once with local ids and seq, unlike the SDK, which waits for the
        // server's send-ack.
        ack(msg);
    }

    private void ack(WKMsg msg) {
        synchronized (this) {
            msg.messageID = String.valueOf(++messageID);
            msg.messageSeq = nextChannelSeq(msg);
            msg.status = 1;
            WKIM.getInstance().getConversationManager().onAck(msg);
        }
        MainThread.run(() -> {
            for (ISendACK l : ackListeners.snapshot()) l.msgACK(msg);
        });
        refresh(msg);
    }

    private int nextChannelSeq(WKMsg msg) {
        String key = msg.channelType + ":" + msg.channelID;
        Integer last = channelSeqs.get(key);
        int seq = (last == null ? 0 : last) + 1;
        channelSeqs.put(key, seq);
        return seq;
    }

    /**
     * Stores an incoming message (counted unread in its conversation unless the IM's user sent it, e.g.
     * a call record of its own call), or, when one with the same
     * client_msg_no or message_id is held, replaces it (e.g. with remoteExtra.revoke = 1). Missing
     * ids, seq, timestamp and content (from the payload or the content model) are filled in; the
     * refresh listeners hear of it.
     */
    public void receiveMsg(WKMsg msg) {
        if (msg == null || TextUtils.isEmpty(msg.channelID)) throw new IllegalArgumentException("no channel");
        if (msg.baseContentMsgModel == null && msg.content != null) msg.baseContentMsgModel = getMsgContentModel(msg.content);
        if (msg.content == null && msg.baseContentMsgModel != null) msg.content = encode(msg.baseContentMsgModel);
        if (msg.type == 0 && msg.baseContentMsgModel != null) msg.type = msg.baseContentMsgModel.type;
        if (msg.remoteExtra == null) msg.remoteExtra = new WKMsgExtra();
        synchronized (this) {
            int i = indexOf(msg.clientMsgNO, msg.messageID);
            if (i >= 0) {
                msg.clientSeq = messages.get(i).clientSeq;
                messages.set(i, msg);
            } else {
                msg.clientSeq = ++clientSeq;
                if (TextUtils.isEmpty(msg.clientMsgNO)) msg.clientMsgNO = UUID.randomUUID().toString().replace("-", "");
                if (TextUtils.isEmpty(msg.messageID)) msg.messageID = String.valueOf(++messageID);
                if (msg.messageSeq <= 0) {
                    msg.messageSeq = nextChannelSeq(msg);
                } else {
                    String key = msg.channelType + ":" + msg.channelID;
                    Integer last = channelSeqs.get(key);
                    if (last == null || last < msg.messageSeq) channelSeqs.put(key, msg.messageSeq);
                }
                if (msg.timestamp == 0) msg.timestamp = System.currentTimeMillis() / 1000;
                msg.status = 1;
                messages.add(msg);
                WKIM.getInstance().getConversationManager().onMsg(msg, !TextUtils.equals(msg.fromUID, WKIM.getInstance().getUid()));
            }
        }
        refresh(msg);
    }

    // ---- queries and updates

    public synchronized WKMsg getWithClientMsgNO(String clientMsgNO) {
        int i = indexOf(clientMsgNO, null);
        return i < 0 ? null : messages.get(i);
    }

    public synchronized WKMsg getWithMessageID(String messageID) {
        int i = indexOf(null, messageID);
        return i < 0 ? null : messages.get(i);
    }

    private int indexOf(String clientMsgNO, String messageID) {
        for (int i = 0; i < messages.size(); i++) {
            WKMsg m = messages.get(i);
            if (!TextUtils.isEmpty(clientMsgNO) && clientMsgNO.equals(m.clientMsgNO)) return i;
            if (!TextUtils.isEmpty(messageID) && messageID.equals(m.messageID)) return i;
        }
        return -1;
    }

    /** Messages of the content type, newest first, older than oldestClientSeq when it is above 0. */
    public synchronized List<WKMsg> getWithContentType(int contentType, long oldestClientSeq, int limit) {
        List<WKMsg> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < limit; i--) {
            WKMsg m = messages.get(i);
            if (m.type == contentType && (oldestClientSeq <= 0 || m.clientSeq < oldestClientSeq)) list.add(m);
        }
        return list;
    }

    /**
     * A channel's messages in the order stored, the newest `limit` of those older than
     * oldestClientSeq (all when it is 0 or below).
     */
    public synchronized List<WKMsg> getWithChannel(String channelID, byte channelType, long oldestClientSeq, int limit) {
        List<WKMsg> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < limit; i--) {
            WKMsg m = messages.get(i);
            if (m.channelType == channelType && m.channelID.equals(channelID)
                    && (oldestClientSeq <= 0 || m.clientSeq < oldestClientSeq)) list.add(0, m);
        }
        return list;
    }

    /** False for no message or a revoked one (as held here, else as given). */
    public boolean canAccessMessageMedia(WKMsg msg) {
        if (msg == null) return false;
        WKMsg held;
        synchronized (this) {
            int i = indexOf(msg.clientMsgNO, msg.messageID);
            held = i < 0 ? msg : messages.get(i);
        }
        return (held.remoteExtra == null || held.remoteExtra.revoke == 0)
                && (msg.remoteExtra == null || msg.remoteExtra.revoke == 0);
    }

    public void updateViewedAt(int viewed, long viewedAt, String clientMsgNO) {
        WKMsg msg = getWithClientMsgNO(clientMsgNO);
        if (msg == null) return;
        msg.viewed = viewed;
        msg.viewedAt = viewedAt;
        refresh(msg);
    }

    // ---- listeners

    public void addOnRefreshMsgListener(String key, IRefreshMsg listener) {
        refreshListeners.put(key, listener);
    }

    public void removeRefreshMsgListener(String key) {
        refreshListeners.remove(key);
    }

    public void addOnSendMsgAckListener(String key, ISendACK listener) {
        ackListeners.put(key, listener);
    }

    /** Who uploads media attachments before their message is sent (one; the last set wins). */
    public void addOnUploadAttachListener(IUploadAttachmentListener listener) {
        uploadAttachmentListener = listener;
    }

    private void refresh(WKMsg msg) {
        MainThread.run(() -> {
            for (IRefreshMsg l : refreshListeners.snapshot()) l.onRefresh(msg, true);
        });
    }
}
