package cn.telrenix.im.crystalgift.view;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

final class CrystalExchangePendingRequest {

    private CrystalExchangePendingRequest() {
    }

    static JSONObject parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            JSONObject pending = JSONObject.parseObject(value);
            String requestId = pending == null ? null : pending.getString("request_id");
            String direction = pending == null ? null : pending.getString("direction");
            String amount = pending == null ? null : pending.getString("amount");
            if (requestId == null || !requestId.matches("[A-Za-z0-9._:-]{1,96}")
                    || (!"CRYSTAL_IN".equals(direction) && !"CRYSTAL_OUT".equals(direction))
                    || amount == null || !amount.matches("[0-9]{1,16}(\\.[0-9]{1,18})?")
                    || new BigDecimal(amount).signum() <= 0) {
                throw new IllegalArgumentException();
            }
            return pending;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("上一笔申请数据异常，请联系管理员核对", e);
        }
    }

    static JSONObject submission(String savedPending, String direction, String amountString,
            String minimumString, int limit) {
        JSONObject saved = parse(savedPending);
        if (saved != null) {
            return saved;
        }
        try {
            BigDecimal amount = new BigDecimal(amountString);
            if (!"CRYSTAL_IN".equals(direction) && !"CRYSTAL_OUT".equals(direction)
                    || !amountString.matches("[0-9]{1,16}(\\.[0-9]{1,18})?")
                    || amount.signum() <= 0 || limit < 0 || limit > 18
                    || amount.stripTrailingZeros().scale() > limit
                    || amount.compareTo(new BigDecimal(minimumString)) < 0) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("请检查兑换数量和最低门槛", e);
        }
        JSONObject pending = new JSONObject();
        pending.put("direction", direction);
        pending.put("amount", amountString);
        pending.put("request_id", UUID.randomUUID().toString());
        return pending;
    }

    static String serverId(String userId, String requestId) {
        if (userId == null || userId.isEmpty() || requestId == null || requestId.isEmpty()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((userId + '\u0000' + requestId).getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder("ex_");
            for (byte item : bytes) {
                result.append(Character.forDigit((item & 0xff) >>> 4, 16));
                result.append(Character.forDigit(item & 0x0f, 16));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean confirmed(String userId, String requestId, String direction, String amountString,
            String historyId, String historyDirection, String historyAmount) {
        if (!"CRYSTAL_IN".equals(direction) && !"CRYSTAL_OUT".equals(direction)) return false;
        String expectedId = serverId(userId, requestId);
        if (expectedId.isEmpty() || !expectedId.equals(historyId) || !direction.equals(historyDirection)) {
            return false;
        }
        try {
            BigDecimal amount = new BigDecimal(amountString);
            return amount.signum() > 0 && amount.compareTo(new BigDecimal(historyAmount)) == 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
