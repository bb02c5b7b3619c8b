// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The server upload of AliyunCloadUploader: POST file/upload?type&path with a multipart "file"
 * part; the stored file's path is type + path. There is no direct (OSS) upload here: its prepare
 * path is not served, so the uploader falls back to this one. A large file comes in chunks
 * (file/upload/chunk?upload_id&index&total) and is stored by file/upload/merge once every chunk
 * arrived. A file uploaded whole is served back (to anyone, as from a CDN) at its stored path
 * chat/{type}/{channel}/{name}.
 */
final class Uploads {
    /** Stored path to the size of the request body that carried it. */
    private final Map<String, Integer> files = new HashMap<>();
    /** Stored path to the content of the "file" part of a whole (unchunked) upload. */
    private final Map<String, String> contents = new HashMap<>();
    /** upload_id to the sizes of the chunks received, by index. */
    private final Map<String, Map<Integer, Integer>> chunks = new HashMap<>();

    void register(ApiStandIn server) {
        server.route("POST", "file/upload", this::upload);
        server.route("POST", "file/upload/chunk", this::chunk);
        server.route("POST", "file/upload/merge", this::merge);
        server.routePublic("GET", "chat/{type}/{channel}/{name}", r -> {
            String content = contents.get(r.path);
            return content == null ? Reply.error(404, "no such file")
                    : Reply.ok(content.getBytes(StandardCharsets.UTF_8));
        });
    }

    private Reply upload(Request request) {
        String type = request.query.get("type");
        String path = request.query.get("path");
        if (type == null || type.isEmpty() || path == null || path.isEmpty()) {
            return Reply.error(400, "type and path are required");
        }
        if (!request.body.contains("name=\"file\"")) return Reply.error(400, "file is required");
        String stored = type + (path.startsWith("/") ? path : "/" + path);
        files.put(stored, request.body.length());
        contents.put(stored, filePart(request.body));
        JSONObject reply = new JSONObject();
        reply.put("path", stored);
        return Reply.ok(reply);
    }

    private Reply chunk(Request request) {
        String id = request.query.get("upload_id");
        int index = number(request.query.get("index"));
        int total = number(request.query.get("total"));
        if (id == null || id.isEmpty() || index < 0 || index >= total) return Reply.error(400, "bad chunk");
        if (!request.body.contains("name=\"file\"")) return Reply.error(400, "file is required");
        chunks.computeIfAbsent(id, k -> new HashMap<>()).put(index, request.body.length());
        return Reply.ok(new JSONObject());
    }

    /** Stores the file when chunks 0..total-1 of the upload all arrived. */
    private Reply merge(Request request) {
        String type = request.query.get("type");
        String path = request.query.get("path");
        Map<Integer, Integer> parts = chunks.get(request.query.get("upload_id"));
        int total = number(request.query.get("total"));
        if (type == null || type.isEmpty() || path == null || path.isEmpty()) {
            return Reply.error(400, "type and path are required");
        }
        if (parts == null || total <= 0 || parts.size() != total) return Reply.error(400, "chunks missing");
        int size = 0;
        for (int i = 0; i < total; i++) {
            Integer part = parts.get(i);
            if (part == null) return Reply.error(400, "chunks missing");
            size += part;
        }
        chunks.remove(request.query.get("upload_id"));
        String stored = type + (path.startsWith("/") ? path : "/" + path);
        files.put(stored, size);
        JSONObject reply = new JSONObject();
        reply.put("path", stored);
        return Reply.ok(reply);
    }

    /** The content of the multipart body's "file" part (between its headers and the next boundary). */
    private static String filePart(String body) {
        String boundary = body.substring(0, body.indexOf("\r\n"));
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4;
        return body.substring(start, body.indexOf("\r\n" + boundary, start));
    }

    private static int number(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
