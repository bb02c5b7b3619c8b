// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message paths of MsgService: a channel's pinned messages (each with a version that grows with
 * every change, so a sync asks only for those after the version it has), read receipts per reader,
 * and archived history pages. Channels are keyed "type:id".
 */
public final class Messages {
    /** channel to message_id to {pinned: PinnedMessage fields, message: WKSyncRecent fields}. */
    private final Map<String, LinkedHashMap<String, JSONObject>> pinned = new HashMap<>();
    private final Map<String, Set<String>> managers = new HashMap<>();
    /** reader uid + channel to the message ids read, in order. */
    private final Map<String, LinkedHashSet<String>> read = new HashMap<>();
    private final Map<String, List<JSONObject>> archives = new HashMap<>();
    private long version;

    void register(ApiStandIn server) {
        server.route("POST", "message/pinned/sync", this::syncPinned);
        server.route("POST", "message/pinned/clear", this::clearPinned);
        server.route("POST", "message/readed", this::readed);
        server.route("POST", "message/archive/history", this::archiveHistory);
    }

    private static String key(String channelId, int channelType) {
        return channelType + ":" + channelId;
    }

    // ---- state for tests (the server's lock is not held here, hence synchronized)

    /** A message pinned in the channel; payload is the message content JSON. */
    public synchronized void pin(String channelId, int channelType, String messageId, int messageSeq,
                                 String fromUid, JSONObject payload) {
        JSONObject entry = new JSONObject();
        JSONObject pin = new JSONObject();
        pin.put("channel_id", channelId);
        pin.put("channel_type", channelType);
        pin.put("message_id", messageId);
        pin.put("message_seq", messageSeq);
        pin.put("is_deleted", 0);
        pin.put("version", ++version);
        JSONObject message = new JSONObject();
        message.put("message_id", messageId);
        message.put("message_seq", messageSeq);
        message.put("channel_id", channelId);
        message.put("channel_type", channelType);
        message.put("from_uid", fromUid);
        message.put("timestamp", System.currentTimeMillis() / 1000);
        message.put("payload", payload);
        entry.put("pinned", pin);
        entry.put("message", message);
        pinned.computeIfAbsent(key(channelId, channelType), k -> new LinkedHashMap<>()).put(messageId, entry);
    }

    /** A member allowed to manage the group (clear its pinned messages). */
    public synchronized void addManager(String groupNo, String uid) {
        managers.computeIfAbsent(groupNo, k -> new HashSet<>()).add(uid);
    }

    /** Pinned messages of the channel that are not deleted. */
    public synchronized int pinnedCount(String channelId, int channelType) {
        int count = 0;
        for (JSONObject entry : pinned.getOrDefault(key(channelId, channelType), new LinkedHashMap<>()).values()) {
            if (entry.getJSONObject("pinned").getIntValue("is_deleted") == 0) count++;
        }
        return count;
    }

    /** The ids the reader reported read in the channel, in the order reported. */
    public synchronized List<String> readBy(String uid, String channelId, int channelType) {
        return new ArrayList<>(read.getOrDefault(uid + "/" + key(channelId, channelType), new LinkedHashSet<>()));
    }

    /**
     * An archived message of the channel (fields of ArchiveHistoryPage.Item); added oldest first,
     * numbered archive_seq 1, 2, ...
     */
    public synchronized void archive(String channelId, int channelType, String messageId, String fromUid,
                                     long timestamp, JSONObject payload) {
        List<JSONObject> list = archives.computeIfAbsent(key(channelId, channelType), k -> new ArrayList<>());
        JSONObject item = new JSONObject();
        item.put("message_id", messageId);
        item.put("from_uid", fromUid);
        item.put("timestamp", timestamp);
        item.put("client_msg_no", "archive_" + messageId);
        item.put("payload", payload);
        item.put("archive_seq", list.size() + 1);
        list.add(item);
    }

    // ---- paths

    /** {channel_id, channel_type, version} to the pins changed after version, with their messages. */
    private synchronized Reply syncPinned(Request request) {
        JSONObject body = request.json == null ? new JSONObject() : request.json;
        long after = body.getLongValue("version");
        JSONArray pins = new JSONArray();
        JSONArray messages = new JSONArray();
        for (JSONObject entry : pinned.getOrDefault(key(body.getString("channel_id"), body.getIntValue("channel_type")),
                new LinkedHashMap<>()).values()) {
            JSONObject pin = entry.getJSONObject("pinned");
            if (pin.getLongValue("version") <= after) continue;
            pins.add(pin.clone());
            JSONObject message = (JSONObject) entry.getJSONObject("message").clone();
            message.put("is_deleted", pin.getIntValue("is_deleted"));
            messages.add(message);
        }
        JSONObject reply = new JSONObject();
        reply.put("pinned_messages", pins);
        reply.put("messages", messages);
        return Reply.ok(reply);
    }

    /** {channel_id, channel_type}: a group's managers delete every pin (each gets a new version). */
    private synchronized Reply clearPinned(Request request) {
        JSONObject body = request.json == null ? new JSONObject() : request.json;
        String channelId = body.getString("channel_id");
        int channelType = body.getIntValue("channel_type");
        if (channelType == 2 && !managers.getOrDefault(channelId, new HashSet<>()).contains(request.uid)) {
            return Reply.error(403, "只有群管理员可以清空置顶消息");
        }
        for (JSONObject entry : pinned.getOrDefault(key(channelId, channelType), new LinkedHashMap<>()).values()) {
            JSONObject pin = entry.getJSONObject("pinned");
            if (pin.getIntValue("is_deleted") == 1) continue;
            pin.put("is_deleted", 1);
            pin.put("version", ++version);
        }
        return Reply.done();
    }

    /** {channel_id, channel_type, message_ids}: the signed-in user has read them. */
    private synchronized Reply readed(Request request) {
        JSONObject body = request.json;
        if (body == null || body.getJSONArray("message_ids") == null || body.getJSONArray("message_ids").isEmpty()) {
            return Reply.error(400, "message_ids required");
        }
        LinkedHashSet<String> ids = read.computeIfAbsent(
                request.uid + "/" + key(body.getString("channel_id"), body.getIntValue("channel_type")),
                k -> new LinkedHashSet<>());
        for (Object id : body.getJSONArray("message_ids")) ids.add(String.valueOf(id));
        return Reply.done();
    }

    /**
     * {channel_id, channel_type, before_message_id, limit}: up to limit archived messages older than
     * before_message_id (the newest when it is empty), oldest first; more and
     * next_before_message_id tell where the next page starts.
     */
    private synchronized Reply archiveHistory(Request request) {
        JSONObject body = request.json == null ? new JSONObject() : request.json;
        List<JSONObject> list = archives.get(key(body.getString("channel_id"), body.getIntValue("channel_type")));
        JSONObject reply = new JSONObject();
        reply.put("enabled", list != null);
        JSONArray page = new JSONArray();
        boolean more = false;
        String next = "";
        if (list != null) {
            String before = body.getString("before_message_id");
            int end = list.size();
            if (before != null && !before.isEmpty()) {
                end = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (before.equals(list.get(i).getString("message_id"))) end = i;
                }
            }
            int limit = Math.max(1, body.getIntValue("limit"));
            int start = Math.max(0, end - limit);
            for (int i = start; i < end; i++) page.add(list.get(i).clone());
            more = start > 0;
            next = start < end ? list.get(start).getString("message_id") : "";
        }
        reply.put("messages", page);
        reply.put("more", more);
        reply.put("next_before_message_id", next);
        return Reply.ok(reply);
    }
}
