package cn.telrenix.im.crystalgift.service;

import cn.telrenix.im.crystalgift.entity.CrystalGiftDetail;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** 使用一次性令牌和时效校验交接服务端收包回执。 */
public final class CrystalGiftReceiptHandoff {

    public static final String SESSION = "crystal_claim_session";

    public static final String RECEIPT = "crystal_claim_receipt";

    public static final String AT = "crystal_claim_at";

    public static final long MAX_AGE_MS = 10_000L;

    private static final int MAX_BYTES = 128 * 1024;

    private CrystalGiftReceiptHandoff() {
    }

    public static String session(String userId, String packetId) {
        if (userId == null || userId.isEmpty() || packetId == null || packetId.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((userId + '\u0000' + packetId).getBytes(StandardCharsets.UTF_8));
            StringBuilder value = new StringBuilder();
            for (byte item : digest) {
                value.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            }
            return value.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    public static boolean matches(CrystalGiftDetail detail, String packetId) {
        if (detail == null || packetId == null || packetId.isEmpty()) return false;
        String giftId = detail.gift_id == null || detail.gift_id.isEmpty()
                ? detail.envelope == null ? null : detail.envelope.id
                : detail.gift_id;
        return packetId.equals(giftId);
    }

    public static String encode(CrystalGiftDetail detail, String packetId) {
        if (!matches(detail, packetId)) return null;
        String json = JSON.toJSONString(detail);
        return json.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES ? json : null;
    }

    public static CrystalGiftDetail take(
            String json,
            String packetId,
            String token,
            String acceptedToken,
            long createdAtMs,
            long nowMs) {
        if (json == null || token == null || token.isEmpty()
                || !token.equals(acceptedToken)
                || createdAtMs < 0 || nowMs < createdAtMs
                || nowMs - createdAtMs > MAX_AGE_MS
                || json.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            return null;
        }
        try {
            CrystalGiftDetail detail = JSON.parseObject(json, CrystalGiftDetail.class);
            return matches(detail, packetId) ? detail : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
