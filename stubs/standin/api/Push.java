// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push registrations of PushService: POST user/device_token keeps a device's push token for
 * the signed-in user (device_id, device_token, device_type, bundle_id); DELETE
 * user/device_token?device_id forgets that device's (the device id is the key, so it needs no
 * session: a sign-out sends it as the session ends).
 */
public final class Push {
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Statuses the next registrations answer with instead of storing, in order. */
    private final java.util.Queue<Integer> failures = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private volatile int posts;

    void register(ApiStandIn server) {
        server.route("POST", "user/device_token", this::store);
        server.routePublic("DELETE", "user/device_token", this::remove);
    }

    private Reply store(Request request) {
        posts++;
        Integer failure = failures.poll();
        if (failure != null) return Reply.error(failure, "registration failed");
        if (request.json == null || request.json.getString("device_id") == null) return Reply.error(400, "no device");
        JSONObject device = (JSONObject) request.json.clone();
        device.put("uid", request.uid);
        devices.put(device.getString("device_id"), device);
        return Reply.done();
    }

    private Reply remove(Request request) {
        devices.remove(request.query.get("device_id"));
        return Reply.done();
    }

    /** The next registration is refused with this HTTP status (as a server error or a bad request). */
    public void failNext(int status) {
        failures.add(status);
    }

    /** The registrations posted so far, refused ones included. */
    public int posts() {
        return posts;
    }

    /** The registration a user's device holds now (its fields as posted, with uid), or null. */
    public JSONObject deviceOf(String uid) {
        for (JSONObject device : devices.values()) if (uid.equals(device.getString("uid"))) return device;
        return null;
    }
}
