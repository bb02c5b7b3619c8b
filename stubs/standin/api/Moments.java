// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The moments of MomentService (posts with likes and comments, fields of MomentItem) and the media
 * upload of SocialMediaUpload (POST social/media/upload, multipart "scope" and "file"). Every
 * account counts as a friend of every other: visibility 0 shows a post to all, 1 to its author
 * only, 2 to the author and audience_uids, 3 to all but audience_uids; a user's hidden authors
 * drop out of their list. A create with a client_request_id already used by that user answers the
 * first post's id. A video's duration is read from the mvhd box of the uploaded MP4 (the body is
 * read as text, so only headers whose bytes are all ASCII are readable).
 */
public final class Moments {
    private final Function<String, String> names;
    /** Posts by id, in the order made. */
    private final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    /** Private state of each post: audience uids. */
    private final Map<Long, Set<String>> audiences = new HashMap<>();
    /** uid + "/" + client_request_id to the post it made. */
    private final Map<String, Long> requests = new HashMap<>();
    /** uid to the authors that user hid. */
    private final Map<String, Set<String>> hidden = new HashMap<>();
    /** Uploaded assets by path: uid, media_type, duration_ms. */
    private final Map<String, JSONObject> assets = new HashMap<>();
    private long nextId = 1;

    Moments(Function<String, String> names) {
        this.names = names;
    }

    void register(ApiStandIn server) {
        server.route("GET", "moments", this::list);
        server.route("POST", "moments", this::create);
        server.route("GET", "moments/{id}", this::detail);
        server.route("DELETE", "moments/{id}", this::delete);
        server.route("POST", "moments/{id}/likes", r -> like(r, true));
        server.route("DELETE", "moments/{id}/likes", r -> like(r, false));
        server.route("POST", "moments/{id}/comments", this::comment);
        server.route("POST", "moments/users/{uid}/hide", r -> hide(r, true));
        server.route("DELETE", "moments/users/{uid}/hide", r -> hide(r, false));
        server.route("POST", "social/media/upload", this::upload);
    }

    /** A text post of uid visible to friends, as the app would create it; answers its id. */
    public synchronized long post(String uid, String content) {
        return add(uid, content, 0, new JSONArray(), 0, new HashSet<>());
    }

    /** The stored post (with every like and comment), or null once deleted. */
    public synchronized JSONObject get(long id) {
        JSONObject post = posts.get(id);
        return post == null ? null : (JSONObject) post.clone();
    }

    /** The ids of every post made, oldest first. */
    public synchronized List<Long> ids() {
        return new ArrayList<>(posts.keySet());
    }

    private long add(String uid, String content, int mediaType, JSONArray urls, int visibility, Set<String> audience) {
        long id = nextId++;
        JSONObject post = new JSONObject();
        post.put("id", id);
        post.put("author", author(uid));
        post.put("media_type", mediaType);
        post.put("content", content);
        post.put("media_urls", urls);
        post.put("visibility", visibility);
        post.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        post.put("likes", new JSONArray());
        post.put("comments", new JSONArray());
        post.put("status", 1);
        post.put("location_name", "");
        if (mediaType == 2) {
            JSONObject video = assets.get(urls.getString(0));
            post.put("video_url", urls.getString(0));
            post.put("cover_url", video.getString("cover_url"));
            post.put("duration_ms", video.getLongValue("duration_ms"));
        }
        posts.put(id, post);
        audiences.put(id, audience);
        return id;
    }

    private JSONObject author(String uid) {
        JSONObject author = new JSONObject();
        author.put("uid", uid);
        author.put("name", names.apply(uid));
        author.put("avatar", "users/" + uid + "/avatar");
        return author;
    }

    private boolean visible(JSONObject post, String viewer) {
        String author = post.getJSONObject("author").getString("uid");
        if (author.equals(viewer)) return true;
        if (hidden.getOrDefault(viewer, new HashSet<>()).contains(author)) return false;
        Set<String> audience = audiences.get(post.getLongValue("id"));
        switch (post.getIntValue("visibility")) {
            case 0: return true;
            case 2: return audience.contains(viewer);
            case 3: return !audience.contains(viewer);
            default: return false;
        }
    }

    /** The post as the viewer sees it: liked_by_me and can_delete are theirs. */
    private JSONObject view(JSONObject post, String viewer) {
        JSONObject item = (JSONObject) post.clone();
        boolean liked = false;
        for (Object like : post.getJSONArray("likes")) liked |= viewer.equals(((JSONObject) like).getString("uid"));
        item.put("liked_by_me", liked);
        item.put("can_delete", viewer.equals(post.getJSONObject("author").getString("uid")));
        return item;
    }

    /** Newest first; before_id 0 starts at the newest; next_before_id is 0 after the last page. */
    private synchronized Reply list(Request request) {
        long before = number(request.query.get("before_id"), 0);
        int size = (int) Math.max(1, number(request.query.get("page_size"), 20));
        List<JSONObject> seen = new ArrayList<>();
        for (JSONObject post : posts.values()) {
            if ((before == 0 || post.getLongValue("id") < before) && visible(post, request.uid)) seen.add(0, post);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(size, seen.size()); i++) list.add(view(seen.get(i), request.uid));
        JSONObject reply = new JSONObject();
        reply.put("list", list);
        reply.put("next_before_id", seen.size() > size ? seen.get(size - 1).getLongValue("id") : 0);
        return Reply.ok(reply);
    }

    private synchronized Reply create(Request request) {
        JSONObject body = request.json;
        if (body == null) return Reply.error(400, "body is required");
        String requestId = body.getString("client_request_id");
        if (requestId == null || requestId.isEmpty()) return Reply.error(400, "client_request_id is required");
        Long made = requests.get(request.uid + "/" + requestId);
        if (made == null) {
            String content = body.getString("content") == null ? "" : body.getString("content").trim();
            int mediaType = body.getIntValue("media_type");
            JSONArray urls = body.getJSONArray("media_urls") == null ? new JSONArray() : body.getJSONArray("media_urls");
            int visibility = body.getIntValue("visibility");
            Set<String> audience = new HashSet<>();
            if (body.getJSONArray("audience_uids") != null) {
                for (Object uid : body.getJSONArray("audience_uids")) audience.add(String.valueOf(uid));
            }
            if (content.length() > 5000) return Reply.error(400, "content is too long");
            if (visibility < 0 || visibility > 3) return Reply.error(400, "bad visibility");
            if ((visibility == 2 || visibility == 3) && audience.isEmpty()) return Reply.error(400, "audience is required");
            boolean mediaOk = mediaType == 0 ? urls.isEmpty() && !content.isEmpty()
                    : (mediaType == 1 && urls.size() >= 1 && urls.size() <= 9) || (mediaType == 2 && urls.size() == 1);
            if (!mediaOk) return Reply.error(400, "bad media");
            for (Object url : urls) {
                JSONObject asset = assets.get(String.valueOf(url));
                if (asset == null || !request.uid.equals(asset.getString("uid"))
                        || asset.getIntValue("media_type") != mediaType) {
                    return Reply.error(400, "unknown media " + url);
                }
            }
            made = add(request.uid, content, mediaType, urls, visibility, audience);
            requests.put(request.uid + "/" + requestId, made);
        }
        JSONObject reply = new JSONObject();
        reply.put("id", made);
        return Reply.ok(reply);
    }

    /** The post the request names when the user may see it, else null. */
    private JSONObject seen(Request request) {
        JSONObject post = posts.get(number(request.params.get("id"), 0));
        return post != null && visible(post, request.uid) ? post : null;
    }

    private synchronized Reply detail(Request request) {
        JSONObject post = seen(request);
        return post == null ? Reply.error(404, "moment not found") : Reply.ok(view(post, request.uid));
    }

    private synchronized Reply delete(Request request) {
        JSONObject post = seen(request);
        if (post == null) return Reply.error(404, "moment not found");
        if (!request.uid.equals(post.getJSONObject("author").getString("uid"))) return Reply.error(403, "not your moment");
        posts.remove(post.getLongValue("id"));
        return Reply.done();
    }

    private synchronized Reply like(Request request, boolean on) {
        JSONObject post = seen(request);
        if (post == null) return Reply.error(404, "moment not found");
        JSONArray likes = post.getJSONArray("likes");
        likes.removeIf(like -> request.uid.equals(((JSONObject) like).getString("uid")));
        if (on) {
            JSONObject like = new JSONObject();
            like.put("uid", request.uid);
            like.put("name", names.apply(request.uid));
            likes.add(like);
        }
        return Reply.done();
    }

    /** reply_comment_id 0 comments the post; another names the comment answered. */
    private synchronized Reply comment(Request request) {
        JSONObject post = seen(request);
        if (post == null) return Reply.error(404, "moment not found");
        String content = request.json == null || request.json.getString("content") == null ? "" : request.json.getString("content").trim();
        if (content.isEmpty() || content.length() > 1000) return Reply.error(400, "content must be 1 to 1000 characters");
        long replyTo = request.json.getLongValue("reply_comment_id");
        JSONObject comment = new JSONObject();
        if (replyTo != 0) {
            JSONObject target = null;
            for (Object c : post.getJSONArray("comments")) {
                if (((JSONObject) c).getLongValue("id") == replyTo) target = (JSONObject) c;
            }
            if (target == null) return Reply.error(404, "comment not found");
            comment.put("reply_uid", target.getJSONObject("author").getString("uid"));
            comment.put("reply_name", target.getJSONObject("author").getString("name"));
        }
        comment.put("id", nextId++);
        comment.put("reply_comment_id", replyTo);
        comment.put("author", author(request.uid));
        comment.put("content", content);
        comment.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        post.getJSONArray("comments").add(comment);
        JSONObject reply = new JSONObject();
        reply.put("id", comment.getLongValue("id"));
        return Reply.ok(reply);
    }

    private synchronized Reply hide(Request request, boolean on) {
        String uid = request.params.get("uid");
        if (uid.equals(request.uid)) return Reply.error(400, "cannot hide yourself");
        Set<String> set = hidden.computeIfAbsent(request.uid, k -> new HashSet<>());
        if (on) set.add(uid);
        else set.remove(uid);
        return Reply.done();
    }

    /** scope "moment"; a video/mp4 file is a video (its duration read from its mvhd box), any other an image. */
    private synchronized Reply upload(Request request) {
        if (!request.body.contains("name=\"scope\"") || !request.body.contains("\r\n\r\nmoment\r\n")) {
            return Reply.error(400, "scope must be moment");
        }
        int file = request.body.indexOf("name=\"file\"");
        if (file < 0) return Reply.error(400, "file is required");
        int start = request.body.indexOf("\r\n\r\n", file) + 4;
        String part = request.body.substring(start);
        boolean video = request.body.substring(file, start).contains("Content-Type: video/mp4");
        long durationMs = video ? mp4DurationMs(part) : 0;
        if (video && (durationMs <= 0 || durationMs > 60_000)) return Reply.error(400, "video must be 1 ms to 60 s");
        String asset = "a" + nextId++;
        JSONObject reply = new JSONObject();
        reply.put("asset_id", asset);
        reply.put("path", "social/media/" + asset + (video ? ".mp4" : ".jpg"));
        reply.put("cover_url", video ? "social/media/" + asset + "_cover.jpg" : "");
        reply.put("duration_ms", durationMs);
        reply.put("size_bytes", part.length());
        reply.put("media_type", video ? 2 : 1);
        JSONObject kept = (JSONObject) reply.clone();
        kept.put("uid", request.uid);
        assets.put(reply.getString("path"), kept);
        return Reply.ok(reply);
    }

    /** mvhd version 0: 4 bytes version and flags, creation, modification, timescale, duration. */
    private static long mp4DurationMs(String file) {
        int box = file.indexOf("mvhd");
        if (box < 0 || box + 24 > file.length()) return 0;
        long timescale = int32(file, box + 16);
        return timescale <= 0 ? 0 : int32(file, box + 20) * 1000 / timescale;
    }

    private static long int32(String s, int at) {
        long value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (s.charAt(at + i) & 0xff);
        return value;
    }

    private static long number(String value, long fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
