// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The server upload of AliyunCloadUploader: POST file/upload?type&path with a multipart "file"
 * part; the stored file's path is type + path. There is no direct (OSS) upload here: its prepare
 * path is not served, so the uploader falls back to this one.
 */
final class Uploads {
    /** Stored path to the size of the request body that carried it. */
    private final Map<String, Integer> files = new HashMap<>();

    void register(ApiStandIn server) {
        server.route("POST", "file/upload", this::upload);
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
        JSONObject reply = new JSONObject();
        reply.put("path", stored);
        return Reply.ok(reply);
    }
}
