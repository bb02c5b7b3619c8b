// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xinbida.wukongim.WKIM;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The crystal wallet of CrystalGiftService: per user a crystal (brick) account with its ledger and a
 * red-packet balance. Gifts are paid from the sender's packet balance (checked against the 6-digit
 * payment password the test set) and claims credit the claimer's packet balance; an exchange
 * request moves its amount from the source balance into frozen until it is reviewed. A gift sent is
 * announced in its conversation as a type 9 message through the IM stand-in (the one device here).
 */
final class CrystalGifts {
    private final Function<String, String> nameOf;
    private final Map<String, BigDecimal> crystal = new HashMap<>();
    private final Map<String, BigDecimal> crystalFrozen = new HashMap<>();
    private final Map<String, BigDecimal> packet = new HashMap<>();
    private final Map<String, BigDecimal> packetFrozen = new HashMap<>();
    private final Map<String, String> payPasswords = new HashMap<>();
    private final Map<String, List<JSONObject>> ledgers = new HashMap<>();
    private final Map<String, JSONObject> gifts = new LinkedHashMap<>();
    /** Claims by gift id: uid, user_name, quantity, created_at. */
    private final Map<String, List<JSONObject>> claims = new HashMap<>();
    /** The gift created for a sender's request_id, so a repeated send answers the same gift. */
    private final Map<String, String> giftOfRequest = new HashMap<>();
    private final Map<String, List<JSONObject>> exchanges = new HashMap<>();

    CrystalGifts(Function<String, String> nameOf) {
        this.nameOf = nameOf;
    }

    void register(ApiStandIn server) {
        server.route("GET", "user/brick/account", this::account);
        server.route("GET", "user/brick/ledger", this::ledger);
        server.route("GET", "user/crystal-gifts", this::detail);
        server.route("POST", "user/crystal-gifts/send", this::send);
        server.route("POST", "user/crystal-gifts/open", this::open);
        server.route("GET", "user/crystal-exchanges/summary", this::summary);
        server.route("GET", "user/crystal-exchanges", this::history);
        server.route("POST", "user/crystal-exchanges", this::submitExchange);
    }

    void setBalances(String uid, String crystalAvailable, String packetAvailable) {
        crystal.put(uid, new BigDecimal(crystalAvailable));
        packet.put(uid, new BigDecimal(packetAvailable));
    }

    void setPayPassword(String uid, String password) {
        payPasswords.put(uid, password);
    }

    String packetOf(String uid) {
        return get(packet, uid).toPlainString();
    }

    private static BigDecimal get(Map<String, BigDecimal> balances, String uid) {
        return balances.getOrDefault(uid, BigDecimal.ZERO);
    }

    private Reply account(Request request) {
        JSONObject data = new JSONObject();
        data.put("uid", request.uid);
        data.put("available_quantity", get(crystal, request.uid).toPlainString());
        data.put("frozen_quantity", get(crystalFrozen, request.uid).toPlainString());
        data.put("status", "ACTIVE");
        data.put("version", String.valueOf(ledgers.getOrDefault(request.uid, new ArrayList<>()).size()));
        return Reply.ok(wrapped(data));
    }

    private Reply ledger(Request request) {
        List<JSONObject> entries = ledgers.getOrDefault(request.uid, new ArrayList<>());
        int limit = number(request.query.get("limit"), 50);
        JSONArray list = new JSONArray();
        for (int i = entries.size() - 1; i >= 0 && list.size() < limit; i--) list.add(entries.get(i));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("total", entries.size());
        return Reply.ok(wrapped(data));
    }

    private Reply detail(Request request) {
        JSONObject gift = gifts.get(request.query.get("gift_id"));
        return gift == null ? Reply.error(404, "红包不存在") : Reply.ok(view(gift, request.uid));
    }

    private Reply send(Request request) {
        JSONObject body = request.json;
        if (body == null) return Reply.error(400, "bad request");
        String requestId = body.getString("request_id");
        String existing = giftOfRequest.get(request.uid + "/" + requestId);
        if (existing != null) return Reply.ok(view(gifts.get(existing), request.uid));
        String password = payPasswords.get(request.uid);
        if (password == null || !password.equals(body.getString("pay_password"))) {
            return rejection(400, "PAY_PASSWORD_INCORRECT", "支付密码错误");
        }
        BigDecimal quantity;
        try {
            quantity = new BigDecimal(body.getString("crystal_quantity"));
        } catch (RuntimeException e) {
            return rejection(422, "INVALID_QUANTITY", "晶石数量无效");
        }
        int type = body.getIntValue("gift_type");
        int count = Math.max(1, body.getIntValue("num"));
        // crystal_quantity is the whole gift's; for custom (type 3) gifts the app already multiplied the per-share amount
        BigDecimal total = quantity;
        if (quantity.signum() <= 0) return rejection(422, "INVALID_QUANTITY", "晶石数量无效");
        if (get(packet, request.uid).compareTo(total) < 0) {
            return rejection(422, "CRYSTAL_INSUFFICIENT_BALANCE", "红包余额不足");
        }
        String id = create(request.uid, requestId, type, count, total, body.getString("exclusive_uid"),
                body.getString("describe"), body.getString("channel_id"), body.getIntValue("channel_type"));
        deliver(gifts.get(id).getJSONObject("envelope"));
        return Reply.ok(view(gifts.get(id), request.uid));
    }

    /** As the server does, announces a sent gift in its conversation: a type 9 message through the IM stand-in. */
    private static void deliver(JSONObject envelope) {
        JSONObject content = new JSONObject();
        content.put("envelope_id", envelope.getString("id"));
        content.put("envelope_type", envelope.getIntValue("envelope_type"));
        content.put("remark", envelope.getString("remark"));
        content.put("recipient_uid", envelope.getString("recipient_uid"));
        content.put("status", envelope.getString("status"));
        content.put("schema_version", 2);
        content.put("asset_type", "CRYSTAL");
        JSONObject payload = new JSONObject();
        payload.put("type", 9);
        payload.put("content", content);
        ApiStandIn.deliver(envelope.getString("channel_id"), envelope.getIntValue("channel_type"), envelope.getString("sender_uid"), payload);
    }

    /** Pays a gift from the sender's packet balance; returns its id. */
    String create(String sender, String requestId, int type, int count, BigDecimal total, String recipient,
                  String remark, String channelId, int channelType) {
        packet.put(sender, get(packet, sender).subtract(total));
        JSONObject envelope = new JSONObject();
        String id = "cg_" + (gifts.size() + 1);
        envelope.put("id", id);
        envelope.put("sender_uid", sender);
        envelope.put("recipient_uid", recipient);
        envelope.put("total_quantity", total.toPlainString());
        envelope.put("remaining_quantity", total.toPlainString());
        envelope.put("count", count);
        envelope.put("remaining_count", count);
        envelope.put("envelope_type", type);
        envelope.put("remark", remark);
        envelope.put("status", "ACTIVE");
        envelope.put("channel_id", channelId);
        envelope.put("channel_type", channelType);
        envelope.put("created_at", java.time.Instant.now().toString());
        JSONObject gift = new JSONObject();
        gift.put("request_id", requestId);
        gift.put("envelope", envelope);
        gifts.put(id, gift);
        claims.put(id, new ArrayList<>());
        giftOfRequest.put(sender + "/" + requestId, id);
        return id;
    }

    private Reply open(Request request) {
        return claim(request.uid, request.json == null ? null : request.json.getString("gift_id"));
    }

    /** uid claims a share of the gift; the change is then announced by the crystal_gift_changed command. */
    Reply claim(String uid, String giftId) {
        JSONObject gift = giftId == null ? null : gifts.get(giftId);
        if (gift == null) return Reply.error(404, "红包不存在");
        if (claimStatus(gift, uid) != 1) return rejection(400, "NOT_CLAIMABLE", "红包已领完或不可领取");
        JSONObject envelope = gift.getJSONObject("envelope");
        BigDecimal remaining = new BigDecimal(envelope.getString("remaining_quantity"));
        int remainingCount = envelope.getIntValue("remaining_count");
        // each share is an equal part of what is left, the last share takes the rest
        BigDecimal share = remainingCount == 1 ? remaining
                : remaining.divide(BigDecimal.valueOf(remainingCount), 2, RoundingMode.DOWN);
        envelope.put("remaining_quantity", remaining.subtract(share).toPlainString());
        envelope.put("remaining_count", remainingCount - 1);
        if (remainingCount == 1) envelope.put("status", "FINISHED");
        packet.put(uid, get(packet, uid).add(share));
        JSONObject claim = new JSONObject();
        claim.put("uid", uid);
        claim.put("user_name", nameOf.apply(uid));
        claim.put("quantity", share.toPlainString());
        claim.put("created_at", java.time.Instant.now().toString());
        claims.get(envelope.getString("id")).add(claim);
        try {
            WKIM.getInstance().getCMDManager().handleCMD("crystal_gift_changed", new org.json.JSONObject().put("gift_id", giftId));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return Reply.ok(view(gift, uid));
    }

    /** 1 claimable by uid, 2 claimed by uid, 3 not for uid or finished. */
    private int claimStatus(JSONObject gift, String uid) {
        JSONObject envelope = gift.getJSONObject("envelope");
        if (claimOf(envelope.getString("id"), uid) != null) return 2;
        String recipient = envelope.getString("recipient_uid");
        boolean forUid = !uid.equals(envelope.getString("sender_uid"))
                && (recipient == null || recipient.isEmpty() || recipient.equals(uid));
        return forUid && envelope.getIntValue("remaining_count") > 0 ? 1 : 3;
    }

    private JSONObject claimOf(String giftId, String uid) {
        for (JSONObject claim : claims.get(giftId)) {
            if (uid.equals(claim.getString("uid"))) return claim;
        }
        return null;
    }

    private JSONObject view(JSONObject gift, String uid) {
        JSONObject envelope = gift.getJSONObject("envelope");
        String id = envelope.getString("id");
        JSONObject claim = claimOf(id, uid);
        JSONObject view = new JSONObject();
        view.put("schema_version", 2);
        view.put("asset_type", "CRYSTAL");
        view.put("gift_id", id);
        view.put("request_id", gift.getString("request_id"));
        view.put("status", envelope.getString("status"));
        view.put("my_claim_status", claimStatus(gift, uid));
        view.put("my_quantity", claim == null ? "0" : claim.getString("quantity"));
        view.put("claims", new JSONArray(new ArrayList<>(claims.get(id))));
        view.put("envelope", envelope.clone());
        return view;
    }

    private Reply summary(Request request) {
        JSONObject data = new JSONObject();
        data.put("enabled", true);
        data.put("crystal_available", get(crystal, request.uid).toPlainString());
        data.put("packet_available", get(packet, request.uid).toPlainString());
        data.put("packet_frozen", get(packetFrozen, request.uid).toPlainString());
        data.put("minimum_in", "1");
        data.put("minimum_out", "1");
        data.put("precision", 2);
        return Reply.ok(data);
    }

    private Reply history(Request request) {
        List<JSONObject> all = exchanges.getOrDefault(request.uid, new ArrayList<>());
        String status = request.query.get("status");
        List<JSONObject> matching = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (status == null || status.isEmpty() || status.equals(all.get(i).getString("status"))) matching.add(all.get(i));
        }
        int pageIndex = Math.max(1, number(request.query.get("page_index"), 1));
        JSONArray list = new JSONArray();
        for (int i = (pageIndex - 1) * 20; i < Math.min(matching.size(), pageIndex * 20); i++) list.add(matching.get(i));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("count", matching.size());
        return Reply.ok(data);
    }

    private Reply submitExchange(Request request) throws Exception {
        JSONObject body = request.json;
        String direction = body == null ? null : body.getString("direction");
        String requestId = body == null ? null : body.getString("request_id");
        if (requestId == null || !("CRYSTAL_IN".equals(direction) || "CRYSTAL_OUT".equals(direction))) {
            return Reply.error(400, "bad request");
        }
        String id = "ex_" + sha256(request.uid + "\u0000" + requestId);
        List<JSONObject> mine = exchanges.computeIfAbsent(request.uid, k -> new ArrayList<>());
        for (JSONObject record : mine) {
            if (id.equals(record.getString("id"))) return Reply.ok(record);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.getString("amount"));
        } catch (RuntimeException e) {
            return Reply.error(422, "金额无效");
        }
        boolean in = "CRYSTAL_IN".equals(direction);
        Map<String, BigDecimal> from = in ? crystal : packet;
        Map<String, BigDecimal> frozen = in ? crystalFrozen : packetFrozen;
        if (amount.compareTo(BigDecimal.ONE) < 0 || get(from, request.uid).compareTo(amount) < 0) {
            return Reply.error(422, "余额不足或低于最低兑换数量");
        }
        BigDecimal before = get(from, request.uid);
        from.put(request.uid, before.subtract(amount));
        frozen.put(request.uid, get(frozen, request.uid).add(amount));
        if (in) {
            JSONObject entry = new JSONObject();
            entry.put("tx_id", "tx_" + (ledgers.getOrDefault(request.uid, new ArrayList<>()).size() + 1));
            entry.put("scene", "EXCHANGE_FREEZE");
            entry.put("status", "DONE");
            entry.put("created_at", java.time.Instant.now().toString());
            entry.put("available_before", before.toPlainString());
            entry.put("available_delta", amount.negate().toPlainString());
            entry.put("available_after", get(from, request.uid).toPlainString());
            entry.put("frozen_before", get(frozen, request.uid).subtract(amount).toPlainString());
            entry.put("frozen_delta", amount.toPlainString());
            entry.put("frozen_after", get(frozen, request.uid).toPlainString());
            entry.put("request_id", requestId);
            entry.put("remark", "晶石兑换红包余额");
            ledgers.computeIfAbsent(request.uid, k -> new ArrayList<>()).add(entry);
        }
        JSONObject record = new JSONObject();
        record.put("id", id);
        record.put("direction", direction);
        record.put("status", "PENDING");
        record.put("amount", amount.toPlainString());
        record.put("created_at", System.currentTimeMillis() / 1000);
        record.put("remark", "等待审核");
        mine.add(record);
        return Reply.ok(record);
    }

    private static JSONObject wrapped(JSONObject data) {
        JSONObject body = new JSONObject();
        body.put("status", 200);
        body.put("data", data);
        return body;
    }

    private static Reply rejection(int status, String errorCode, String msg) {
        JSONObject body = new JSONObject();
        body.put("status", status);
        body.put("error_code", errorCode);
        body.put("msg", msg);
        return new Reply(status, body);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
