// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

/**
 * The signed-in user's own account paths: real-name verification (the record lives in the
 * account's "realname" object, which user/realname/status serves).
 */
public final class Account {
    private final ApiStandIn server;

    Account(ApiStandIn server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "user/realname/submit", this::submitRealName);
    }

    /** Reviews the user's pending real-name record: approved, or rejected with the reason. */
    public void reviewRealName(String uid, boolean approved, String reason) {
        synchronized (server) {
            JSONObject record = server.account(uid).getJSONObject("realname");
            record.put("status", approved ? 2 : 3);
            record.put("status_text", approved ? "已认证" : "未通过");
            record.put("reject_reason", approved ? "" : reason);
            record.put("reviewed_at", java.time.Instant.now().toString());
            record.put("can_submit", !approved);
        }
    }

    /** Body {real_name, id_number, mobile}; taken while the record may be submitted, then pending. */
    private Reply submitRealName(Request request) {
        JSONObject record = server.account(request.uid).getJSONObject("realname");
        String[] fields = new String[3];
        String[] names = {"real_name", "id_number", "mobile"};
        for (int i = 0; i < 3; i++) {
            fields[i] = request.json == null ? null : request.json.getString(names[i]);
            if (fields[i] == null || fields[i].trim().isEmpty()) return Reply.error(400, names[i] + " is required");
        }
        if (!record.getBooleanValue("can_submit")) return Reply.error(400, "already submitted");
        record.put("id", record.getLongValue("id") + 1);
        record.put("status", 1);
        record.put("status_text", "审核中");
        record.put("masked_real_name", fields[0].charAt(0) + "*".repeat(fields[0].length() - 1));
        record.put("masked_id_number", mask(fields[1]));
        record.put("masked_mobile", mask(fields[2]));
        record.put("submitted_at", java.time.Instant.now().toString());
        record.put("reject_reason", "");
        record.put("can_submit", false);
        return Reply.done();
    }

    /** The first three and last four characters kept, the rest starred. */
    private static String mask(String value) {
        if (value.length() <= 7) return "*".repeat(value.length());
        return value.substring(0, 3) + "*".repeat(value.length() - 7) + value.substring(value.length() - 4);
    }
}
