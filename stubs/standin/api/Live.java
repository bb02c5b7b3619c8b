// Stand-in for the live service's media API (not available here): live sessions kept in memory.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

/**
 * The live pages' media paths on the https origin (under /api/): a session's host or co-host
 * redeems its native token for a publish grant (POST api/native/media/refresh, valid 2 minutes)
 * and leaves with it (POST api/native/media/leave); under the capture protocol its device
 * refreshes the grant and reports its capture state (POST api/media/devices/{deviceId}/{refresh|observe},
 * header X-Media-Device-Token). Unknown, left or revoked tokens get 401.
 * The public rooms and the scheduled broadcasts (GET api/public/rooms, api/public/schedules).
 * (The viewers' playback grant is not served: the player's licence check refuses first.)
 */
public final class Live {
    private final SecureRandom random = new SecureRandom();
    /** Sessions by id: uid, name, nativeToken, mode, publishing, left. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Public rooms: id, title, host_name, cover, active_session_id (null when not live). */
    private final JSONArray rooms = new JSONArray();
    /** Scheduled broadcasts: room_id, title, host_name, state, scheduled_at (ms). */
    private final JSONArray schedules = new JSONArray();

    void register(ApiStandIn server) {
        server.routePublic("POST", "api/native/media/{action}", this::media);
        server.routePublic("POST", "api/media/devices/{deviceId}/{action}", this::device);
        server.routePublic("GET", "api/public/rooms", r -> Reply.ok(rooms));
        server.routePublic("GET", "api/public/schedules", this::schedules);
    }

    /** A live session of a user (mode AUDIO or VIDEO); its sessionId, nativeToken, deviceId and deviceToken. */
    public synchronized JSONObject addSession(String uid, String name, String mode) {
        JSONObject session = new JSONObject();
        session.put("sessionId", UUID.randomUUID().toString());
        session.put("uid", uid);
        session.put("name", name);
        session.put("mode", mode);
        session.put("nativeToken", token());
        session.put("deviceId", UUID.randomUUID().toString());
        session.put("deviceToken", token());
        session.put("publishing", false);
        session.put("left", false);
        sessions.put(session.getString("sessionId"), session);
        return session.clone();
    }

    /** A public room; live when it has an active session. Answers its id. */
    public synchronized String addRoom(String title, String hostName, String activeSessionId) {
        JSONObject room = new JSONObject();
        room.put("id", UUID.randomUUID().toString());
        room.put("title", title);
        room.put("host_name", hostName);
        room.put("cover", "");
        room.put("active_session_id", activeSessionId);
        rooms.add(room);
        return room.getString("id");
    }

    /** A broadcast of the room scheduled at the given time (ms). */
    public synchronized void schedule(String roomId, String title, long scheduledAt) {
        JSONObject row = new JSONObject();
        row.put("room_id", roomId);
        row.put("title", title);
        row.put("host_name", "");
        row.put("state", "SCHEDULED");
        row.put("scheduled_at", scheduledAt);
        schedules.add(row);
    }

    /** Whether the session's publisher has redeemed a grant and not left. */
    public synchronized boolean publishing(String sessionId) {
        JSONObject session = sessions.get(sessionId);
        return session != null && session.getBooleanValue("publishing") && !session.getBooleanValue("left");
    }

    /** Ends the session on the server side: its tokens are refused from now on. */
    public synchronized void revoke(String sessionId) {
        sessions.get(sessionId).put("left", true);
    }

    private String token() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private Reply schedules(Request request) {
        int offset = Math.max(0, Integer.parseInt(request.query.getOrDefault("offset", "0")));
        int limit = Math.max(0, Integer.parseInt(request.query.getOrDefault("limit", "20")));
        return Reply.ok(new JSONArray(schedules.subList(Math.min(offset, schedules.size()),
                Math.min(schedules.size(), offset + limit))));
    }

    /** A capture device's refresh (its grant with the capture fields) or observe (its state, taken as given). */
    private Reply device(Request request) {
        JSONObject session = null;
        for (JSONObject candidate : sessions.values()) {
            if (candidate.getString("deviceId").equals(request.params.get("deviceId"))) session = candidate;
        }
        if (session == null || session.getBooleanValue("left")
                || !session.getString("deviceToken").equals(request.headers.getFirst("X-Media-Device-Token"))) {
            return Reply.error(401, "MEDIA_SESSION_REVOKED", "no such media device");
        }
        if ("observe".equals(request.params.get("action"))) return Reply.ok(new JSONObject());
        if (!"refresh".equals(request.params.get("action"))) return Reply.error(404, "no such action");
        JSONObject grant = grant(session);
        grant.put("controllerEpoch", 0);
        grant.put("nativeHealthGeneration", 0);
        grant.put("operationGeneration", 0);
        grant.put("revision", 0);
        JSONObject initial = new JSONObject();
        initial.put("microphoneEnabled", true);
        initial.put("cameraEnabled", "VIDEO".equals(session.getString("mode")));
        grant.put("initialMedia", initial);
        return Reply.ok(grant);
    }

    private Reply media(Request request) {
        String action = request.params.get("action");
        String nativeToken = request.json == null ? null : request.json.getString("nativeToken");
        JSONObject session = null;
        for (JSONObject candidate : sessions.values()) {
            // A capture device leaves with its device token.
            if (candidate.getString("nativeToken").equals(nativeToken)
                    || candidate.getString("deviceToken").equals(nativeToken)) session = candidate;
        }
        if (session == null || session.getBooleanValue("left")) return Reply.error(401, "MEDIA_SESSION_REVOKED", "no such media session");
        if ("leave".equals(action)) {
            session.put("left", true);
            return Reply.done();
        }
        if (!"refresh".equals(action)) return Reply.error(404, "no such action");
        return Reply.ok(grant(session));
    }

    private JSONObject grant(JSONObject session) {
        session.put("publishing", true);
        JSONObject grant = new JSONObject();
        grant.put("sessionId", session.getString("sessionId"));
        grant.put("channelId", "live_" + session.getString("sessionId").substring(0, 8));
        grant.put("userId", session.getString("uid"));
        grant.put("displayName", session.getString("name"));
        grant.put("expiresAt", System.currentTimeMillis() + 120_000);
        grant.put("mode", session.getString("mode"));
        grant.put("token", token());
        grant.put("simulation", false);
        grant.put("peers", new JSONArray());
        return grant;
    }

}
