// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker packs of the store (by category), the packs each user added (in the order added)
 * and each user's custom stickers (front first). Stickers have the fields of Sticker: path, width,
 * height, category, format.
 */
final class Stickers {
    private final Map<String, JSONObject> packs = new LinkedHashMap<>();
    private final Map<String, List<String>> addedByUid = new HashMap<>();
    private final Map<String, List<JSONObject>> customByUid = new HashMap<>();

    void register(ApiStandIn server) {
        server.route("GET", "sticker/store", this::store);
        server.route("GET", "sticker/user/category", this::userCategories);
        server.route("GET", "sticker/user/sticker", this::detail);
        server.route("POST", "sticker/user", this::add);
        server.route("DELETE", "sticker/user", this::remove);
        server.route("GET", "sticker/user/custom", this::custom);
        server.route("POST", "sticker/user/custom", this::addCustom);
        server.route("PUT", "sticker/user/custom/front", this::moveCustomToFront);
        server.route("DELETE", "sticker/user/custom", this::removeCustom);
    }

    void addPack(String category, String title, String desc, String... paths) {
        JSONObject pack = new JSONObject();
        pack.put("category", category);
        pack.put("title", title);
        pack.put("desc", desc);
        pack.put("cove_bin", paths.length > 0 ? paths[0] : "");
        JSONArray stickers = new JSONArray();
        for (String path : paths) {
            JSONObject sticker = new JSONObject();
            sticker.put("path", path);
            sticker.put("width", 240);
            sticker.put("height", 240);
            sticker.put("category", category);
            sticker.put("format", "image/png");
            stickers.add(sticker);
        }
        pack.put("stickers", stickers);
        packs.put(category, pack);
    }

    List<String> packsOf(String uid) {
        return new ArrayList<>(added(uid));
    }

    List<String> customPathsOf(String uid) {
        List<String> paths = new ArrayList<>();
        for (JSONObject sticker : custom(uid)) paths.add(sticker.getString("path"));
        return paths;
    }

    private List<String> added(String uid) {
        return addedByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private List<JSONObject> custom(String uid) {
        return customByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private JSONObject packFor(String uid, JSONObject pack) {
        JSONObject copy = (JSONObject) pack.clone();
        copy.put("added", added(uid).contains(pack.getString("category")));
        return copy;
    }

    private Reply store(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject pack : packs.values()) list.add(packFor(request.uid, pack));
        return Reply.ok(list);
    }

    private Reply userCategories(Request request) {
        JSONArray list = new JSONArray();
        for (String category : added(request.uid)) list.add(packFor(request.uid, packs.get(category)));
        return Reply.ok(list);
    }

    private Reply detail(Request request) {
        JSONObject pack = packs.get(request.query.get("category"));
        if (pack == null) return Reply.error(404, "no such sticker pack");
        JSONObject detail = packFor(request.uid, pack);
        detail.remove("cove_bin");
        detail.put("num", pack.getJSONArray("stickers").size());
        return Reply.ok(detail);
    }

    private Reply add(Request request) {
        String category = request.json == null ? null : request.json.getString("category");
        if (!packs.containsKey(category)) return Reply.error(404, "no such sticker pack");
        if (!added(request.uid).contains(category)) added(request.uid).add(category);
        return Reply.done();
    }

    private Reply remove(Request request) {
        added(request.uid).remove(request.query.get("category"));
        return Reply.done();
    }

    private Reply custom(Request request) {
        return Reply.ok(new JSONArray(new ArrayList<>(custom(request.uid))));
    }

    /** A new sticker goes to the front; a path already there moves to the front. */
    private Reply addCustom(Request request) {
        String path = request.json == null ? null : request.json.getString("path");
        if (path == null || path.isEmpty()) return Reply.error(400, "path is required");
        JSONObject sticker = new JSONObject();
        for (String key : new String[]{"path", "width", "height", "category", "format"}) {
            sticker.put(key, request.json.get(key));
        }
        custom(request.uid).removeIf(s -> path.equals(s.getString("path")));
        custom(request.uid).add(0, sticker);
        return Reply.done();
    }

    private Reply moveCustomToFront(Request request) {
        List<String> paths = paths(request);
        if (paths == null) return Reply.error(400, "paths are required");
        List<JSONObject> list = custom(request.uid);
        List<JSONObject> moved = new ArrayList<>();
        for (String path : paths) {
            for (JSONObject sticker : list) {
                if (path.equals(sticker.getString("path"))) moved.add(sticker);
            }
        }
        list.removeAll(moved);
        list.addAll(0, moved);
        return Reply.done();
    }

    private Reply removeCustom(Request request) {
        List<String> paths = paths(request);
        if (paths == null) return Reply.error(400, "paths are required");
        custom(request.uid).removeIf(s -> paths.contains(s.getString("path")));
        return Reply.done();
    }

    private static List<String> paths(Request request) {
        JSONArray paths = request.json == null ? null : request.json.getJSONArray("paths");
        return paths == null ? null : paths.toJavaList(String.class);
    }
}
