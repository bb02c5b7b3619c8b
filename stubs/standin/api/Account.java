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
 * The signed-in user's own account paths: real-name verification (the record lives in the
 * account's "realname" object, which user/realname/status serves), setting switches, login, chat and
 * pay passwords (SMS codes are issued here and read by tests), logged devices, the blacklist,
 * destruction, the help articles and the invite code.
 */
public final class Account {
    private final ApiStandIn server;
    /** Issued SMS codes by purpose + "/" + uid; a code is used up when taken. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> payCodeVerified = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> devices = new HashMap<>();
    private final Map<String, List<String>> blacklists = new HashMap<>();
    private final Map<String, JSONObject> invites = new HashMap<>();
    private final List<JSONObject> helpArticles = new ArrayList<>();

    Account(ApiStandIn server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "user/realname/submit", this::submitRealName);
        server.route("PUT", "user/my/setting", this::updateSetting);
        server.route("POST", "user/phone/verify_password", r -> checkPassword(r, "password"));
        server.route("GET", "user/password/status", this::passwordStatus);
        server.route("PUT", "user/password", this::updatePassword);
        server.route("POST", "user/password/sms_code", r -> sendCode("login", r.uid));
        server.route("POST", "user/password/sms", this::setPasswordBySms);
        server.route("POST", "user/pay_password/sms_code", r -> sendCode("pay", r.uid));
        server.route("POST", "user/pay_password/verify", this::verifyPayCode);
        server.route("POST", "user/pay_password/reset", this::resetPayPassword);
        server.route("POST", "user/chatpwd", this::setChatPwd);
        server.route("GET", "user/devices", r -> Reply.ok(new ArrayList<>(devicesOf(r.uid).values())));
        server.route("DELETE", "user/devices/{device_id}", r -> devicesOf(r.uid).remove(r.params.get("device_id")) == null
                ? Reply.error(404, "no such device") : Reply.done());
        server.route("GET", "user/blacklists", this::blacklist);
        server.route("POST", "user/blacklist/{uid}", r -> {
            if (!blacklistOf(r.uid).contains(r.params.get("uid"))) blacklistOf(r.uid).add(r.params.get("uid"));
            return Reply.done();
        });
        server.route("DELETE", "user/blacklist/{uid}", r -> {
            blacklistOf(r.uid).remove(r.params.get("uid"));
            return Reply.done();
        });
        server.route("POST", "user/destroy", this::destroy);
        server.route("GET", "help/articles", r -> Reply.ok(helpArticles));
        server.route("POST", "help/query", this::helpQuery);
        server.route("GET", "user/invite", r -> Reply.ok(inviteOf(r.uid)));
        server.route("PUT", "user/invite", r -> {
            JSONObject invite = inviteOf(r.uid);
            invite.put("invite_status", invite.getIntValue("invite_status") == 2 ? 1 : 2);
            return Reply.done();
        });
    }

    /** The SMS code last sent to the user for "login" or "pay" password, or null. */
    public String smsCodeOf(String uid, String purpose) {
        synchronized (server) {
            return smsCodes.get(purpose + "/" + uid);
        }
    }

    public String passwordOf(String uid) {
        synchronized (server) {
            return server.passwords.get(uid);
        }
    }

    /** The login password; "" makes an account without one (it sets one by SMS code). */
    public void setPassword(String uid, String password) {
        synchronized (server) {
            server.passwords.put(uid, password);
        }
    }

    /** The chat password digest the user set, or null. */
    public String chatPwdOf(String uid) {
        synchronized (server) {
            return server.account(uid).getString("chat_pwd");
        }
    }

    public JSONObject settingOf(String uid) {
        synchronized (server) {
            return server.account(uid).getJSONObject("setting").clone();
        }
    }

    /** A device the user is logged in on. */
    public void addDevice(String uid, String deviceId, String name, String model) {
        synchronized (server) {
            JSONObject device = new JSONObject();
            device.put("device_id", deviceId);
            device.put("device_name", name);
            device.put("device_model", model);
            device.put("last_login", "2026-12-01 10:00");
            device.put("self", 0);
            devicesOf(uid).put(deviceId, device);
        }
    }

    public List<String> deviceIdsOf(String uid) {
        synchronized (server) {
            return new ArrayList<>(devicesOf(uid).keySet());
        }
    }

    public List<String> blacklistOf(String uid) {
        synchronized (server) {
            return blacklists.computeIfAbsent(uid, k -> new ArrayList<>());
        }
    }

    /** A help article; transfer 1 marks one that hands over to the support account. */
    public void addHelpArticle(String question, String answer, int transfer) {
        synchronized (server) {
            JSONObject article = new JSONObject();
            article.put("id", helpArticles.size() + 1);
            article.put("category", "common");
            article.put("question", question);
            article.put("answer", answer);
            article.put("transfer_to_support", transfer);
            article.put("sort", helpArticles.size());
            article.put("status", 1);
            helpArticles.add(article);
        }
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

    /** Body {key: 0|1} of one setting switch the account has. */
    private Reply updateSetting(Request request) {
        JSONObject setting = server.account(request.uid).getJSONObject("setting");
        if (request.json == null || request.json.size() != 1) return Reply.error(400, "one setting is required");
        String key = request.json.keySet().iterator().next();
        Integer value = request.json.getInteger(key);
        if (!setting.containsKey(key) || value == null || (value != 0 && value != 1)) {
            return Reply.error(400, "unknown setting or value");
        }
        setting.put(key, value);
        return Reply.done();
    }

    private Reply checkPassword(Request request, String field) {
        String password = request.json == null ? null : request.json.getString(field);
        return password != null && password.equals(server.passwords.get(request.uid))
                ? Reply.done() : Reply.error(400, "登录密码错误");
    }

    private Reply passwordStatus(Request request) {
        JSONObject account = server.account(request.uid);
        String password = server.passwords.get(request.uid);
        JSONObject reply = new JSONObject();
        reply.put("has_password", password != null && !password.isEmpty());
        reply.put("masked_phone", mask(account.getString("phone")));
        reply.put("zone", account.getString("zone"));
        return Reply.ok(reply);
    }

    /** Body {old_password, password}. */
    private Reply updatePassword(Request request) {
        Reply checked = checkPassword(request, "old_password");
        return checked.status != 200 ? checked : setPassword(request);
    }

    /** Body {code, password}: the code last sent for the login password. */
    private Reply setPasswordBySms(Request request) {
        String code = request.json == null ? null : request.json.getString("code");
        if (code == null || !code.equals(smsCodes.remove("login/" + request.uid))) return Reply.error(400, "验证码错误");
        return setPassword(request);
    }

    private Reply setPassword(Request request) {
        String password = request.json.getString("password");
        if (password == null || password.length() < 8 || password.length() > 20) {
            return Reply.error(400, "password must have 8-20 characters");
        }
        server.passwords.put(request.uid, password);
        return Reply.done();
    }

    private Reply sendCode(String purpose, String uid) {
        smsCodes.put(purpose + "/" + uid, String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000)));
        return Reply.done();
    }

    /** Body {code}: the code last sent for the pay password; a reset may follow once. */
    private Reply verifyPayCode(Request request) {
        String code = request.json == null ? null : request.json.getString("code");
        if (code == null || !code.equals(smsCodes.remove("pay/" + request.uid))) return Reply.error(400, "验证码错误");
        payCodeVerified.put(request.uid, true);
        return Reply.done();
    }

    /** Body {password}: six digits, after a verified code. */
    private Reply resetPayPassword(Request request) {
        String password = request.json == null ? null : request.json.getString("password");
        if (payCodeVerified.remove(request.uid) == null) return Reply.error(400, "verify the SMS code first");
        if (password == null || !password.matches("[0-9]{6}")) return Reply.error(400, "six digits are required");
        server.setPayPassword(request.uid, password);
        return Reply.done();
    }

    /** Body {chat_pwd, login_pwd}. */
    private Reply setChatPwd(Request request) {
        Reply checked = checkPassword(request, "login_pwd");
        String chatPwd = request.json == null ? null : request.json.getString("chat_pwd");
        if (checked.status != 200) return checked;
        if (chatPwd == null || chatPwd.isEmpty()) return Reply.error(400, "chat_pwd is required");
        server.account(request.uid).put("chat_pwd", chatPwd);
        return Reply.done();
    }

    private Reply blacklist(Request request) {
        JSONArray list = new JSONArray();
        for (String uid : blacklistOf(request.uid)) {
            JSONObject item = new JSONObject();
            item.put("uid", uid);
            JSONObject account = server.accounts.get(uid);
            item.put("name", account == null ? "" : account.getString("name"));
            item.put("username", account == null ? uid : account.getString("username"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** Body {uid, password}: the signed-in account itself, authorized by its password. */
    private Reply destroy(Request request) {
        Reply checked = checkPassword(request, "password");
        if (checked.status != 200) return checked;
        if (!request.uid.equals(request.json.getString("uid"))) return Reply.error(403, "not your account");
        server.account(request.uid).put("account_status", ApiStandIn.STATUS_DESTROYED);
        return Reply.done();
    }

    /** Body {question}: the first article whose question holds the text, or the text holds. */
    private Reply helpQuery(Request request) {
        String question = request.json == null ? "" : request.json.getString("question");
        JSONObject reply = new JSONObject();
        JSONArray suggestions = new JSONArray();
        JSONObject match = null;
        for (JSONObject article : helpArticles) {
            String q = article.getString("question");
            if (match == null && question != null && (q.contains(question) || question.contains(q))) match = article;
            else suggestions.add(article);
        }
        reply.put("matched", match != null);
        reply.put("answer", match == null ? "暂未找到答案，可以联系人工客服" : match.getString("answer"));
        reply.put("transfer_to_support", match == null ? 0 : match.getIntValue("transfer_to_support"));
        reply.put("support_uid", "");
        reply.put("article", match);
        reply.put("suggestions", suggestions);
        return Reply.ok(reply);
    }

    private Map<String, JSONObject> devicesOf(String uid) {
        return devices.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private JSONObject inviteOf(String uid) {
        return invites.computeIfAbsent(uid, k -> {
            JSONObject invite = new JSONObject();
            invite.put("invite_code", "IV" + server.account(uid).getString("short_no"));
            invite.put("invite_url", "");
            invite.put("status", 1);
            invite.put("invite_status", 1);
            return invite;
        });
    }

    /** The first three and last four characters kept, the rest starred. */
    private static String mask(String value) {
        if (value.length() <= 7) return "*".repeat(value.length());
        return value.substring(0, 3) + "*".repeat(value.length() - 7) + value.substring(value.length() - 4);
    }
}
