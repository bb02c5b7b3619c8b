/*
 * Decides whether a live QA entry applies, using an exact package, version and build plus a single
 * live address. It turns a server expiry into a deadline on the local elapsed-realtime clock and
 * produces lowercase SHA-256 hex for the hashed fields. It also builds the newline-delimited text
 * that the device key signs. matches accepts a server-supplied text only when it equals the one
 * rebuilt from local values, so the grant hash is the only field that comes from the server.
 */
package com.chat.base.live;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public final class LiveQaEntryPolicy {
    public static final String PACKAGE = "com.elvirex.im.local";
    public static final String VERSION = "2.0.5";
    public static final int BUILD = 294;
    public static final String API = "https://api.liveqa.example/v1/";
    public static final String URL = "https://live.liveqa.example/";

    private LiveQaEntryPolicy() {
    }

    public static boolean candidate(boolean managed, String packageName, String versionName, long versionCode) {
        // All four conditions must hold; a matching build identity without the managed flag is
        // still rejected.
        return managed && PACKAGE.equals(packageName) && VERSION.equals(versionName) && versionCode == BUILD;
    }

    public static boolean liveUrl(String url) {
        return URL.equals(url);
    }

    // Maps the server's TTL onto the local elapsed-realtime clock; 0 means invalid or already expired.
    public static long deadline(long sentRealtime, long nowRealtime, long serverTime, long expiresAt,
                                 long maximumTtlSeconds) {
        // A missing server time or a non-positive TTL is rejected before any arithmetic, e.g.
        // serverTime 1000 with expiresAt 1000 returns 0.
        if (serverTime <= 0L || expiresAt <= serverTime) return 0L;
        long ttlSeconds = expiresAt - serverTime;
        // A clock that seems to run backwards (now before sent) is rejected, as is a TTL above the
        // cap. So is a TTL whose millisecond value added to sentRealtime would overflow a long.
        if (sentRealtime < 0L || nowRealtime < sentRealtime || ttlSeconds > maximumTtlSeconds
                || ttlSeconds > (Long.MAX_VALUE - sentRealtime) / 1000L) {
            return 0L;
        }
        // The window is anchored at send time rather than receipt, so network delay shortens it
        // and never lengthens it. For example, sent 5000 ms with TTL 60 s gives 65000; at now 7000
        // that value is returned.
        long deadline = sentRealtime + ttlSeconds * 1000L;
        // A deadline equal to now already counts as expired.
        return deadline > nowRealtime ? deadline : 0L;
    }

    public static String sha(byte[] bytes) {
        try {
            StringBuilder builder = new StringBuilder();
            // Masking with 255 makes negative bytes format as two hex digits (-1 becomes "ff"), so
            // the result is always 64 lowercase characters.
            for (byte value : MessageDigest.getInstance("SHA-256").digest(bytes))
                builder.append(String.format(Locale.ROOT, "%02x", value & 255));
            return builder.toString();
        } catch (Exception e) {
            // Every digest failure becomes an IllegalStateException, which the RuntimeException
            // handlers in the protocol code treat as a rejection.
            throw new IllegalStateException("QA_IDENTITY_UNAVAILABLE");
        }
    }

    public static String sha(String text) {
        return sha(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String payload(String purpose, String challengeId, String nonce, String uidSha,
                                 String keySha, String sessionSha, String grantSha, long expiresAt) {
        // Field order, labels and the trailing newline are significant, because matches compares
        // the whole text for equality; any change here changes which server payloads are accepted.
        return "DEMO_LIVE_QA_V1\n"
                + "purpose=" + purpose + "\n"
                + "endpoint=/v1/common/live-qa/verify\n"
                + "challenge_id=" + challengeId + "\n"
                + "nonce=" + nonce + "\n"
                + "uid_sha256=" + uidSha + "\n"
                + "key_sha256=" + keySha + "\n"
                + "session_sha256=" + sessionSha + "\n"
                + "package=" + PACKAGE + "\n"
                + "version=" + VERSION + "\n"
                + "build=" + BUILD + "\n"
                + "expires_at=" + expiresAt + "\n"
                + "grant_sha256=" + grantSha + "\n";
    }

    // The server-supplied payload must be exactly the one rebuilt from locally known values.
    public static boolean matches(String payload, String purpose, String challengeId, String nonce,
                                  String uidSha, String keySha, String sessionSha, long expiresAt) {
        String[] lines = payload.split("\n", -1);
        // The 13 newline-terminated fields plus the empty piece after the final newline (kept by
        // limit -1) give 14 elements. The grant hash sits at index 12 and must be 64 lowercase hex
        // characters.
        if (lines.length != 14 || !lines[12].matches("grant_sha256=[a-f0-9]{64}")) return false;
        String grantSha = lines[12].substring("grant_sha256=".length());
        // The server's grant hash is fed back in so that every other field must equal the locally
        // known value exactly.
        return payload(purpose, challengeId, nonce, uidSha, keySha, sessionSha, grantSha, expiresAt).equals(payload);
    }
}
