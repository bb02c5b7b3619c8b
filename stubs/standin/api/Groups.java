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
 * The group paths of GroupService: groups with their members ({uid, name, role}, role 1 the owner,
 * 2 a manager), the avatars uploaded (owners and managers only), the invitation requests each group
 * reviews (status 0 pending, 1 approved: the invited join, 2 rejected; newest id first, paged with
 * before) and the groups each user saved. A group that does not exist answers 400 "群不存在".
 * The stand-in keeps no uploaded image: a group's avatar is drawn here, one colour per upload.
 */
public final class Groups {
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, Integer> avatarUploads = new HashMap<>();
    private final Map<String, List<JSONObject>> invites = new HashMap<>();
    private final Map<String, List<String>> savedByUid = new HashMap<>();
    private long inviteId;

    void register(ApiStandIn server) {
        server.routePublic("GET", "groups/{group_no}/avatar", this::avatar);
        server.route("POST", "groups/{group_no}/avatar", this::uploadAvatar);
        server.route("GET", "groups/{group_no}/invites", this::inviteCenter);
        server.route("POST", "groups/{group_no}/invites/{invite_no}/decision", this::decide);
        server.route("GET", "groups/{group_no}/members", this::members);
        server.route("GET", "group/my", this::myGroups);
    }

    // ---- state for tests (the server's lock is not held here, hence synchronized)

    /** A group with its owner as its first member. */
    public synchronized void addGroup(String groupNo, String name, String ownerUid, String ownerName) {
        JSONObject group = new JSONObject();
        group.put("group_no", groupNo);
        group.put("name", name);
        group.put("members", new LinkedHashMap<String, JSONObject>());
        groups.put(groupNo, group);
        addMember(groupNo, ownerUid, ownerName, 1);
    }

    public synchronized void addMember(String groupNo, String uid, String name, int role) {
        JSONObject member = new JSONObject();
        member.put("uid", uid);
        member.put("name", name);
        member.put("role", role);
        members(groupNo).put(uid, member);
    }

    /** The group is disbanded: its paths answer that it does not exist. */
    public synchronized void removeGroup(String groupNo) {
        groups.remove(groupNo);
    }

    public synchronized void save(String uid, String groupNo) {
        savedByUid.computeIfAbsent(uid, k -> new ArrayList<>()).add(groupNo);
    }

    /** A pending request of the inviter to bring the users (uid, name pairs) in; answers its invite_no. */
    public synchronized String addInvite(String groupNo, String inviterName, String... uidNamePairs) {
        JSONObject invite = new JSONObject();
        invite.put("id", ++inviteId);
        invite.put("invite_no", "inv_" + inviteId);
        invite.put("status", 0);
        invite.put("inviter_name", inviterName);
        invite.put("created_at", "2026-01-01 10:" + String.format("%02d", inviteId % 60));
        JSONArray items = new JSONArray();
        for (int i = 0; i + 1 < uidNamePairs.length; i += 2) {
            JSONObject item = new JSONObject();
            item.put("uid", uidNamePairs[i]);
            item.put("name", uidNamePairs[i + 1]);
            items.add(item);
        }
        invite.put("items", items);
        invites.computeIfAbsent(groupNo, k -> new ArrayList<>()).add(invite);
        return invite.getString("invite_no");
    }

    public synchronized int inviteStatus(String groupNo, String inviteNo) {
        return invite(groupNo, inviteNo).getIntValue("status");
    }

    public synchronized boolean isMember(String groupNo, String uid) {
        return members(groupNo).containsKey(uid);
    }

    public synchronized int avatarUploads(String groupNo) {
        return avatarUploads.getOrDefault(groupNo, 0);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> members(String groupNo) {
        return (Map<String, JSONObject>) groups.get(groupNo).get("members");
    }

    private JSONObject invite(String groupNo, String inviteNo) {
        for (JSONObject invite : invites.getOrDefault(groupNo, new ArrayList<>())) {
            if (invite.getString("invite_no").equals(inviteNo)) return invite;
        }
        return null;
    }

    // ---- paths

    /** null when the uid is a member of an existing group (its owner or a manager when manage), else the error. */
    private Reply refused(Request request, boolean manage) {
        String groupNo = request.params.get("group_no");
        if (!groups.containsKey(groupNo)) return Reply.error(400, "群不存在");
        JSONObject member = members(groupNo).get(request.uid);
        if (member == null) return Reply.error(403, "你不在该群中");
        int role = member.getIntValue("role");
        if (manage && role != 1 && role != 2) return Reply.error(403, "只有群主或管理员可以操作");
        return null;
    }

    /** Served to anyone, as from a CDN. */
    private synchronized Reply avatar(Request request) throws Exception {
        String groupNo = request.params.get("group_no");
        if (!groups.containsKey(groupNo)) return Reply.error(404, "群不存在");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new java.awt.Color(0x3060C0 + 0x402010 * avatarUploads(groupNo)));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return Reply.ok(png.toByteArray());
    }

    private synchronized Reply uploadAvatar(Request request) {
        Reply refused = refused(request, true);
        if (refused != null) return refused;
        if (!request.body.contains("name=\"file\"")) return Reply.error(400, "file is required");
        avatarUploads.merge(request.params.get("group_no"), 1, Integer::sum);
        return Reply.done();
    }

    private synchronized Reply inviteCenter(Request request) {
        Reply refused = refused(request, true);
        if (refused != null) return refused;
        long status = number(request.query.get("status"), 0);
        long before = number(request.query.get("before"), 0);
        long limit = number(request.query.get("limit"), 50);
        List<JSONObject> all = invites.getOrDefault(request.params.get("group_no"), new ArrayList<>());
        JSONArray items = new JSONArray();
        int pending = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject invite = all.get(i);
            if (invite.getIntValue("status") == 0) pending++;
            if (invite.getIntValue("status") == status && (before <= 0 || invite.getLongValue("id") < before)
                    && items.size() < limit) items.add(invite.clone());
        }
        JSONObject data = new JSONObject();
        data.put("items", items);
        data.put("pending_count", pending);
        return Reply.ok(data);
    }

    private synchronized Reply decide(Request request) {
        Reply refused = refused(request, true);
        if (refused != null) return refused;
        String groupNo = request.params.get("group_no");
        JSONObject invite = invite(groupNo, request.params.get("invite_no"));
        String decision = request.json == null ? null : request.json.getString("decision");
        if (invite == null) return Reply.error(404, "申请不存在");
        if (!"approve".equals(decision) && !"reject".equals(decision)) return Reply.error(400, "decision is required");
        if (invite.getIntValue("status") != 0) return Reply.error(400, "该申请已处理");
        invite.put("status", "approve".equals(decision) ? 1 : 2);
        if ("approve".equals(decision)) {
            for (Object item : invite.getJSONArray("items")) {
                JSONObject user = (JSONObject) item;
                addMember(groupNo, user.getString("uid"), user.getString("name"), 0);
            }
        }
        return Reply.done();
    }

    private synchronized Reply members(Request request) {
        Reply refused = refused(request, false);
        if (refused != null) return refused;
        return Reply.ok(new JSONArray(new ArrayList<>(members(request.params.get("group_no")).values())));
    }

    private synchronized Reply myGroups(Request request) {
        JSONArray list = new JSONArray();
        for (String groupNo : savedByUid.getOrDefault(request.uid, new ArrayList<>())) {
            JSONObject group = groups.get(groupNo);
            if (group == null) continue;
            JSONObject item = new JSONObject();
            item.put("group_no", groupNo);
            item.put("name", group.getString("name"));
            item.put("remark", "");
            item.put("avatar", "");
            list.add(item);
        }
        return Reply.ok(list);
    }

    private static long number(String value, long fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
