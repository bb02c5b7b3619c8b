// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server upload of AliyunCloadUploader: POST file/upload?type&path with a multipart "file"
 * part; the stored file's path is type + path. A large file comes in chunks
 * (file/upload/chunk?upload_id&index&total) and is stored by file/upload/merge once every chunk
 * arrived. The direct (OSS) upload: file/upload/direct/prepare?type&path hands out an STS-like
 * credential for the object key type + path in BUCKET, the endpoint being this server; the OSS SDK
 * then PUTs the object path-style (/{bucket}/{key}, as it does to an IP endpoint), accepted when its
 * Authorization names the access key id handed out for that key (the signature is not recomputed);
 * file/upload/direct/complete verifies the object (object_key, content_length, media_trace_id of the
 * body) and answers verified with the key as the path. A file uploaded whole or directly is served
 * back (to anyone, as from a CDN) at its stored path chat/{type}/{channel}/{name}.
 */
final class Uploads {
    /** Stored path to the size of the request body that carried it. */
    private final Map<String, Integer> files = new HashMap<>();
    /** Stored path to the content of the "file" part of a whole (unchunked) upload. */
    private final Map<String, String> contents = new HashMap<>();
    /** upload_id to the sizes of the chunks received, by index. */
    private final Map<String, Map<Integer, Integer>> chunks = new HashMap<>();
    static final String BUCKET = "chat-media";
    /** Object key to the {uid, access key id} of the credential handed out for it. */
    private final Map<String, String[]> grants = new HashMap<>();
    /** Object key to the bytes the OSS SDK put. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** Whether prepare hands out credentials (else it answers 404 and the uploader uses file/upload). */
    boolean direct = true;

    void register(ApiStandIn server) {
        server.route("POST", "file/upload", this::upload);
        server.route("POST", "file/upload/chunk", this::chunk);
        server.route("POST", "file/upload/merge", this::merge);
        server.route("POST", "file/upload/direct/prepare", r -> prepare(r, server.port()));
        server.route("POST", "file/upload/direct/complete", this::complete);
        server.routePublic("GET", "chat/{type}/{channel}/{name}", r -> {
            if (objects.containsKey(r.path)) return Reply.ok(objects.get(r.path));
            String content = contents.get(r.path);
            return content == null ? Reply.error(404, "no such file")
                    : Reply.ok(content.getBytes(StandardCharsets.UTF_8));
        });
    }

    byte[] object(String key) {
        return objects.get(key);
    }

    boolean serverStored(String path) {
        return files.containsKey(path);
    }

    private Reply prepare(Request request, int port) {
        String type = request.query.get("type");
        String path = request.query.get("path");
        if (type == null || type.isEmpty() || path == null || path.isEmpty()) {
            return Reply.error(400, "type and path are required");
        }
        if (!direct) return Reply.error(404, "no direct upload");
        String key = type + (path.startsWith("/") ? path : "/" + path);
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        grants.put(key, new String[]{request.uid, keyId});
        JSONObject reply = new JSONObject();
        reply.put("endpoint", "http://127.0.0.1:" + port);
        reply.put("bucket_name", BUCKET);
        reply.put("object_key", key);
        reply.put("path", key);
        reply.put("access_key_id", keyId);
        reply.put("access_key_secret", UUID.randomUUID().toString());
        reply.put("security_token", UUID.randomUUID().toString());
        reply.put("expires_at", System.currentTimeMillis() / 1000 + 900);
        return Reply.ok(reply);
    }

    /** The OSS SDK's PUT /{bucket}/{key}, taken under the server's lock. */
    void putObject(HttpExchange exchange, Object lock) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String key = exchange.getRequestURI().getPath().substring(BUCKET.length() + 2);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        synchronized (lock) {
            String[] grant = grants.get(key);
            // Only the access key id in the Authorization header is checked, unlike OSS, which
            // also recomputes the signature and checks the security token and when the credential
            // expires.
            status = !"PUT".equals(exchange.getRequestMethod()) ? 405
                    : grant == null || auth == null || !auth.startsWith("OSS " + grant[1] + ":") ? 403 : 200;
            if (status == 200) objects.put(key, bytes);
        }
        // The ETag is a name-based UUID of the bytes, unlike OSS, whose ETag for a simple PUT is
        // the hex MD5 of the content.
        exchange.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(bytes) + "\"");
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Verified when the caller's object is there with the announced size and a trace id is given. */
    private Reply complete(Request request) {
        String key = request.json == null ? null : request.json.getString("object_key");
        String[] grant = key == null ? null : grants.get(key);
        byte[] object = key == null ? null : objects.get(key);
        String trace = request.json == null ? null : request.json.getString("media_trace_id");
        boolean verified = grant != null && grant[0].equals(request.uid) && object != null
                && request.json.getLongValue("content_length") == object.length && trace != null && !trace.isEmpty();
        JSONObject reply = new JSONObject();
        reply.put("verified", verified);
        reply.put("path", verified ? key : "");
        return Reply.ok(reply);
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
