// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xinbida.wukongim.WKIM;

import io.livekit.android.LiveKitServer;
import io.livekit.android.room.track.Track;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Calls (RTC rooms of the LiveKit server stand-in): a caller creates a room and invites members, who
 * accept (getting their token), refuse, or leave; a 1:1 room ends when either side cancels or
 * refuses, a group room when its last member leaves. The other parties hear it as IM commands
 * (room.invoke.accepted, room.invoke.cancel), pushed to the app's IM stand-in when the app's user is
 * one of them. As the server does, calls leave records (type 9989 messages) through the IM stand-in:
 * a 1:1 call's when it ends, in the chat of its two users when the app's user is one of them; a
 * group call's in its group, active when the room is created and inactive when it ends. The peers'
 * phones are driven by a test (peerCalls, peerAccepts, peerCancels).
 */
public final class Calls {
    private static final Map<ApiStandIn, Calls> OF = new WeakHashMap<>();
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    /** Diagnostics posted by the app, in order. */
    private final List<JSONObject> diagnostics = new ArrayList<>();
    private int next;

    static void register(ApiStandIn server) {
        Calls calls = new Calls();
        synchronized (OF) {
            OF.put(server, calls);
        }
        server.route("POST", "rtc/rooms", r -> Reply.ok(calls.create(r.uid, r.json)));
        server.route("POST", "rtc/rooms/{room_name}/accept", r -> calls.accept(r.params.get("room_name"), r.uid));
        server.route("POST", "rtc/rooms/{room_name}/refuse", r -> calls.refuse(r.params.get("room_name"), r.uid));
        server.route("POST", "rtc/rooms/{room_name}/cancel", r -> calls.cancel(r.params.get("room_name"), r.uid, r.json));
        server.route("POST", "rtc/rooms/{room_name}/invite", r -> calls.invite(r.params.get("room_name"), r.uid, r.json));
        server.route("GET", "rtc/pending_incoming_call", r -> Reply.ok(calls.pendingFor(r.uid)));
        server.route("POST", "rtc/diagnostics", r -> {
            synchronized (calls) {
                calls.diagnostics.add(r.json);
            }
            return Reply.done();
        });
    }

    /** The calls of a server. */
    public static Calls of(ApiStandIn server) {
        synchronized (OF) {
            return OF.get(server);
        }
    }

    // ---- the peers' side, for tests ----

    /** A peer calls [to] (1:1, call type 1 video or 2 voice) and joins the room; returns its name. */
    public synchronized String peerCalls(String from, String to, int callType) {
        JSONObject body = new JSONObject();
        body.put("channel_id", to);
        body.put("channel_type", 1);
        body.put("call_type", callType);
        body.put("uids", List.of(to));
        String roomName = create(from, body).getString("room_name");
        LiveKitServer.INSTANCE.joinPeer(roomName, from, sources(callType));
        return roomName;
    }

    /** A peer starts a group voice call in [groupNo] inviting [uids] and joins it; returns the room's name. */
    public synchronized String peerCallsGroup(String from, String groupNo, String... uids) {
        JSONObject body = new JSONObject();
        body.put("channel_id", groupNo);
        body.put("channel_type", 2);
        body.put("call_type", 2);
        body.put("uids", List.of(uids));
        String roomName = create(from, body).getString("room_name");
        LiveKitServer.INSTANCE.joinPeer(roomName, from, sources(2));
        return roomName;
    }

    /** An invited peer accepts and joins the room with its camera (video) and microphone. */
    public synchronized void peerAccepts(String roomName, String uid) {
        accept(roomName, uid);
        LiveKitServer.INSTANCE.joinPeer(roomName, uid, sources(rooms.get(roomName).getIntValue("call_type")));
    }

    /** A peer hangs up (or, not having answered, refuses). */
    public synchronized void peerCancels(String roomName, String uid) {
        JSONObject room = rooms.get(roomName);
        JSONObject body = new JSONObject();
        body.put("joined", room.getJSONArray("accepted").contains(uid));
        body.put("duration_ms", 0);
        cancel(roomName, uid, body);
        LiveKitServer.INSTANCE.leavePeer(roomName, uid);
    }

    /** A room: caller, channel_id, channel_type, call_type, invited, accepted, refused, left, ended, cancels. */
    public synchronized JSONObject room(String roomName) {
        JSONObject room = rooms.get(roomName);
        return room == null ? null : room.clone();
    }

    public synchronized String lastRoomName() {
        String last = null;
        for (String name : rooms.keySet()) last = name;
        return last;
    }

    public synchronized List<JSONObject> diagnostics() {
        return new ArrayList<>(diagnostics);
    }

    // ---- paths ----

    private synchronized JSONObject create(String caller, JSONObject body) {
        String roomName = "room_" + (++next);
        JSONObject room = new JSONObject();
        room.put("room_name", roomName);
        room.put("caller", caller);
        room.put("channel_id", body.getString("channel_id"));
        room.put("channel_type", body.getIntValue("channel_type"));
        room.put("call_type", body.getIntValue("call_type"));
        room.put("invited", new JSONArray(new ArrayList<>(new LinkedHashSet<>(body.getJSONArray("uids").toJavaList(String.class)))));
        room.put("accepted", new JSONArray());
        room.put("refused", new JSONArray());
        room.put("left", new JSONArray());
        room.put("cancels", new JSONArray());
        room.put("ended", false);
        room.put("created_at", System.currentTimeMillis());
        rooms.put(roomName, room);
        if (room.getIntValue("channel_type") == 2) postGroupRecord(room, true);
        pushInvite(room, room.getJSONArray("invited").toJavaList(String.class));
        JSONObject reply = new JSONObject();
        reply.put("room_name", roomName);
        reply.put("token", LiveKitServer.INSTANCE.issueToken(roomName, caller));
        return reply;
    }

    private synchronized Reply accept(String roomName, String uid) {
        JSONObject room = rooms.get(roomName);
        if (room == null || room.getBooleanValue("ended")) return Reply.error(400, "通话已结束");
        if (!room.getJSONArray("invited").contains(uid)) return Reply.error(403, "not invited");
        if (!room.getJSONArray("accepted").contains(uid)) room.getJSONArray("accepted").add(uid);
        notify(room, uid, "room.invoke.accepted", false);
        JSONObject reply = new JSONObject();
        reply.put("token", LiveKitServer.INSTANCE.issueToken(roomName, uid));
        return Reply.ok(reply);
    }

    private synchronized Reply refuse(String roomName, String uid) {
        JSONObject room = rooms.get(roomName);
        if (room == null) return Reply.error(404, "no such room");
        if (!room.getJSONArray("refused").contains(uid)) room.getJSONArray("refused").add(uid);
        leave(room, uid);
        return Reply.done();
    }

    private synchronized Reply cancel(String roomName, String uid, JSONObject body) {
        JSONObject room = rooms.get(roomName);
        if (room == null) return Reply.error(404, "no such room");
        JSONObject cancel = new JSONObject();
        cancel.put("uid", uid);
        cancel.put("joined", body != null && body.getBooleanValue("joined"));
        cancel.put("duration_ms", body == null ? 0 : body.getLongValue("duration_ms"));
        room.getJSONArray("cancels").add(cancel);
        leave(room, uid);
        return Reply.done();
    }

    private synchronized Reply invite(String roomName, String uid, JSONObject body) {
        JSONObject room = rooms.get(roomName);
        if (room == null || room.getBooleanValue("ended")) return Reply.error(400, "通话已结束");
        JSONArray invited = room.getJSONArray("invited");
        List<String> invitees = body.getJSONArray("uids").toJavaList(String.class);
        for (String invitee : invitees) {
            if (!invited.contains(invitee)) invited.add(invitee);
        }
        pushInvite(room, invitees);
        return Reply.done();
    }

    /** The newest call still ringing for [uid]: invited, not answered, not ended. */
    private synchronized JSONObject pendingFor(String uid) {
        JSONObject pending = new JSONObject();
        pending.put("room_name", "");
        for (JSONObject room : rooms.values()) {
            if (room.getBooleanValue("ended") || !room.getJSONArray("invited").contains(uid)
                    || room.getJSONArray("accepted").contains(uid) || room.getJSONArray("refused").contains(uid)) continue;
            pending = inviteOf(room);
        }
        return pending;
    }

    /** The call as an invitee gets it: room.invoke's param and the pending call. */
    private static JSONObject inviteOf(JSONObject room) {
        JSONObject invite = new JSONObject();
        invite.put("room_name", room.getString("room_name"));
        invite.put("call_type", room.getIntValue("call_type"));
        invite.put("channel_type", room.getIntValue("channel_type"));
        invite.put("from", room.getString("caller"));
        invite.put("channel_id", room.getIntValue("channel_type") == 2 ? room.getString("channel_id") : room.getString("caller"));
        invite.put("end_time", room.getLongValue("created_at") / 1000 + 60);
        return invite;
    }

    /** room.invoke to the app's IM user when [invitees] name it. */
    private static void pushInvite(JSONObject room, List<String> invitees) {
        if (!invitees.contains(WKIM.getInstance().getUid())) return;
        try {
            WKIM.getInstance().getCMDManager().handleCMD("room.invoke", new org.json.JSONObject(inviteOf(room).toJSONString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** [uid] leaves: a 1:1 room ends, a group room when nobody is left in it. */
    private void leave(JSONObject room, String uid) {
        boolean endedBefore = room.getBooleanValue("ended");
        if (!room.getJSONArray("left").contains(uid)) room.getJSONArray("left").add(uid);
        Set<String> inCall = new LinkedHashSet<>();
        inCall.add(room.getString("caller"));
        inCall.addAll(room.getJSONArray("accepted").toJavaList(String.class));
        inCall.removeAll(room.getJSONArray("left").toJavaList(String.class));
        boolean ended = room.getIntValue("channel_type") != 2 || inCall.isEmpty();
        if (ended) room.put("ended", true);
        notify(room, uid, "room.invoke.cancel", ended);
        if (!ended || endedBefore) return;
        if (room.getIntValue("channel_type") == 2) {
            postGroupRecord(room, false);
        } else {
            postCallRecord(room, uid);
        }
    }

    /**
     * The record of an ended 1:1 call, [uid] having ended it, in the app's user's chat with the other
     * party: from is the caller's side, channel the callee's, each with its text and the talk time (ms).
     */
    private static void postCallRecord(JSONObject room, String uid) {
        String me = WKIM.getInstance().getUid();
        String caller = room.getString("caller");
        String callee = room.getString("channel_id");
        if (me == null || !me.equals(caller) && !me.equals(callee)) return;
        long talked = 0;
        for (JSONObject cancel : room.getJSONArray("cancels").toJavaList(JSONObject.class)) {
            talked = Math.max(talked, cancel.getLongValue("duration_ms"));
        }
        String callerText;
        String calleeText;
        if (!room.getJSONArray("accepted").isEmpty()) {
            callerText = calleeText = "通话时长";
        } else if (uid.equals(caller)) {
            callerText = "已取消";
            calleeText = "对方已取消";
        } else {
            callerText = "对方已拒绝";
            calleeText = "已拒绝";
        }
        JSONObject content = new JSONObject();
        content.put("from", side(caller, callerText, talked));
        content.put("channel", side(callee, calleeText, talked));
        JSONObject payload = record(room);
        payload.put("content", content);
        ApiStandIn.deliver(me.equals(caller) ? callee : caller, 1, caller, payload);
    }

    private static JSONObject side(String uid, String msg, long second) {
        JSONObject side = new JSONObject();
        side.put("uid", uid);
        side.put("msg", msg);
        side.put("second", second);
        return side;
    }

    /** A group call's record in its group: active while the room runs, inactive once it has ended. */
    private static void postGroupRecord(JSONObject room, boolean active) {
        JSONObject payload = record(room);
        payload.put("group_call", 1);
        payload.put("room_name", room.getString("room_name"));
        payload.put("active", active);
        ApiStandIn.deliver(room.getString("channel_id"), 2, room.getString("caller"), payload);
    }

    private static JSONObject record(JSONObject room) {
        JSONObject payload = new JSONObject();
        payload.put("type", 9989);
        payload.put("call_type", room.getIntValue("call_type"));
        payload.put("from_uid", room.getString("caller"));
        return payload;
    }

    /** The command to the app's IM user when it is a party of the room other than [from]. */
    private static void notify(JSONObject room, String from, String cmd, boolean ended) {
        String me = WKIM.getInstance().getUid();
        if (me == null || me.equals(from)) return;
        if (!me.equals(room.getString("caller")) && !room.getJSONArray("invited").contains(me)) return;
        try {
            org.json.JSONObject param = new org.json.JSONObject();
            param.put("room_name", room.getString("room_name"));
            param.put("channel_type", room.getIntValue("channel_type"));
            param.put("room_ended", ended);
            WKIM.getInstance().getCMDManager().handleCMD(cmd, param);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Track.Source[] sources(int callType) {
        return callType == 1 ? new Track.Source[]{Track.Source.CAMERA, Track.Source.MICROPHONE}
                : new Track.Source[]{Track.Source.MICROPHONE};
    }
}
