// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The favorites of CollectionService, kept per signed-in uid and keyed by unique_key. Entries have
 * the fields of CollectionEntity: type, unique_key, channel_id, channel_type, author_name,
 * author_uid, payload (a message content JSON string) and created_at.
 */
final class Favorites {
    /** CollectionFragment.TYPE_ALL and TYPE_NOTE. */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_NOTE = 9;

    /** uid to entries in the order added; adding a key again replaces and moves it to the end. */
    private final Map<String, LinkedHashMap<String, JSONObject>> byUid = new HashMap<>();

    void register(ApiStandIn server) {
        server.route("GET", "favorites/my", this::list);
        server.route("POST", "favorites", this::add);
        server.route("DELETE", "favorites", this::delete);
        server.route("POST", "favorites/to_note", this::toNote);
        server.route("POST", "favorites/note/update", this::updateNote);
    }

    private LinkedHashMap<String, JSONObject> of(String uid) {
        return byUid.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** Query keyword (in the payload's content or the author name), type (0 = all), page_index from 1, page_size. */
    private Reply list(Request request) {
        String keyword = request.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        int type = number(request.query.get("type"), TYPE_ALL);
        int pageIndex = Math.max(1, number(request.query.get("page_index"), 1));
        int pageSize = Math.max(1, number(request.query.get("page_size"), 20));
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject entry : of(request.uid).values()) {
            if (type != TYPE_ALL && entry.getIntValue("type") != type) continue;
            if (!keyword.isEmpty() && !searchText(entry).contains(keyword)) continue;
            matches.add(0, entry); // newest first, as the note tab puts new notes on top
        }
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(matches.size(), pageIndex * pageSize); i++) {
            page.add(matches.get(i).clone());
        }
        JSONObject reply = new JSONObject();
        reply.put("page_index", pageIndex);
        reply.put("page_size", pageSize);
        reply.put("total", matches.size());
        reply.put("result", page);
        return Reply.ok(reply);
    }

    /** Body as CollectionModel.collectionsAdd sends it. */
    private Reply add(Request request) {
        JSONObject body = request.json;
        String key = body == null ? null : body.getString("unique_key");
        if (key == null || key.isEmpty()) return Reply.error(400, "unique_key is required");
        if (body.getString("payload") == null) return Reply.error(400, "payload is required");
        JSONObject entry = new JSONObject();
        entry.put("type", body.getIntValue("type"));
        entry.put("unique_key", key);
        entry.put("channel_id", body.getString("channel_id"));
        entry.put("channel_type", body.getIntValue("channel_type"));
        entry.put("author_name", body.getString("author_name"));
        entry.put("author_uid", body.getString("author_uid"));
        entry.put("payload", body.getString("payload"));
        entry.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        LinkedHashMap<String, JSONObject> entries = of(request.uid);
        entries.remove(key);
        entries.put(key, entry);
        return Reply.done();
    }

    private Reply delete(Request request) {
        String key = request.json == null ? null : request.json.getString("unique_key");
        if (key == null || key.isEmpty()) return Reply.error(400, "unique_key is required");
        JSONObject entry = of(request.uid).get(key);
        if (entry == null) return Reply.error(404, "favorite not found");
        of(request.uid).remove(key);
        return Reply.done();
    }

    /** Any type but a note becomes a note; the payload is kept. */
    private Reply toNote(Request request) {
        String key = request.json == null ? null : request.json.getString("unique_key");
        if (key == null || key.isEmpty()) return Reply.error(400, "unique_key is required");
        JSONObject entry = of(request.uid).get(key);
        if (entry == null) return Reply.error(404, "favorite not found");
        if (entry.getIntValue("type") == TYPE_NOTE) return Reply.error(400, "already a note");
        entry.put("type", TYPE_NOTE);
        return Reply.done();
    }

    /** content is the whole new payload JSON string (NoteEditActivity). */
    private Reply updateNote(Request request) {
        String key = request.json == null ? null : request.json.getString("unique_key");
        if (key == null || key.isEmpty()) return Reply.error(400, "unique_key is required");
        JSONObject entry = of(request.uid).get(key);
        if (entry == null) return Reply.error(404, "favorite not found");
        if (entry.getIntValue("type") != TYPE_NOTE) return Reply.error(400, "not a note");
        String content = request.json.getString("content");
        if (content == null) return Reply.error(400, "content is required");
        entry.put("payload", content);
        return Reply.done();
    }

    private static String searchText(JSONObject entry) {
        String payload = entry.getString("payload");
        String text = payload;
        try {
            String content = JSON.parseObject(payload).getString("content");
            if (content != null) text = content;
        } catch (RuntimeException notJson) {
            // searched as plain text
        }
        String author = entry.getString("author_name");
        return (text + "\n" + (author == null ? "" : author)).toLowerCase(Locale.ROOT);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
