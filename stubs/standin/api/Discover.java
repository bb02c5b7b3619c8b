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
 * The discover entries of FindService, kept per signed-in uid in the order added. Entries have the
 * fields of FindItemEntity: id, name, url, icon and status.
 */
final class Discover {
    private final Map<String, List<JSONObject>> byUid = new HashMap<>();
    private int lastId;

    void register(ApiStandIn server) {
        server.route("GET", "discover", this::list);
        server.route("POST", "discover", this::add);
        server.route("DELETE", "discover", this::delete);
    }

    /** Adds an entry for the uid and answers its id. */
    int add(String uid, String name, String url, String icon) {
        JSONObject entry = new JSONObject();
        entry.put("id", ++lastId);
        entry.put("name", name);
        entry.put("url", url);
        entry.put("icon", icon == null ? "" : icon);
        entry.put("status", 1);
        of(uid).add(entry);
        return lastId;
    }

    private List<JSONObject> of(String uid) {
        return byUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private Reply list(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject entry : of(request.uid)) list.add(entry.clone());
        return Reply.ok(list);
    }

    /** Body {name, url, icon?}; name and url are required. */
    private Reply add(Request request) {
        String name = request.json == null ? null : request.json.getString("name");
        String url = request.json == null ? null : request.json.getString("url");
        if (name == null || name.trim().isEmpty() || url == null || url.trim().isEmpty()) {
            return Reply.error(400, "name and url are required");
        }
        add(request.uid, name.trim(), url.trim(), request.json.getString("icon"));
        return Reply.done();
    }

    /** Body {id}; only the signed-in user's own entries can be deleted. */
    private Reply delete(Request request) {
        Integer id = request.json == null ? null : request.json.getInteger("id");
        if (id == null) return Reply.error(400, "id is required");
        boolean removed = of(request.uid).removeIf(entry -> entry.getIntValue("id") == id);
        return removed ? Reply.done() : Reply.error(404, "no such entry");
    }
}
