// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed of FeedService (posts with the fields of FeedItem, newest first) and the files served
 * under file/preview/ (feed media).
 */
final class Feed {
    private final List<JSONObject> posts = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    void register(ApiStandIn server) {
        server.route("GET", "feed", this::page);
        server.route("GET", "file/preview/{name}", this::file);
    }

    void add(JSONObject post) {
        posts.add(0, post);
    }

    void addFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** page_index from 1, page_size; a plain JSON array of posts. */
    private Reply page(Request request) {
        int pageIndex = Math.max(1, number(request.query.get("page_index"), 1));
        int pageSize = Math.max(1, number(request.query.get("page_size"), 20));
        JSONArray page = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(posts.size(), pageIndex * pageSize); i++) {
            page.add(posts.get(i).clone());
        }
        return Reply.ok(page);
    }

    private Reply file(Request request) {
        byte[] bytes = files.get(request.params.get("name"));
        return bytes == null ? Reply.error(404, "no such file") : Reply.ok(bytes);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
