/*
 * Holds the challenge and grant response shapes and validates them. challenge accepts an allowed
 * reply with a TTL of at most 60 seconds and well-formed ids. It decodes the signing payload and
 * returns a Proof only if the text equals the locally rebuilt one. grant checks purpose, uid hash,
 * build identity and live URL, and returns the local deadline or 0.
 */
package com.chat.base.live;

import com.alibaba.fastjson.annotation.JSONField;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public final class LiveQaEntryProtocol {
    public static final class Challenge {
        public boolean allowed;
        public String challenge_id;
        public String nonce;
        public String signing_payload;
        public long server_time;
        public long expires_at;
    }

    public static final class Grant {
        public boolean allowed;
        public String purpose;
        public String uid_sha256;
        @JSONField(name = "package")
        public String packageName;
        public String version;
        public int build;
        public String url;
        public long server_time;
        public long expires_at;
    }

    public static final class Proof {
        public final byte[] payload;
        public final String challengeId;
        public final long deadline;

        private Proof(byte[] payload, String challengeId, long deadline) {
            this.payload = payload;
            this.challengeId = challengeId;
            this.deadline = deadline;
        }
    }

    private LiveQaEntryProtocol() {
    }

    public static Proof challenge(Challenge value, String purpose, String uidSha, String keySha,
                                  String sessionSha, long sentRealtime, long nowRealtime,
                                  Function<String, byte[]> decoder) {
        // Replies with a TTL above 60 seconds are refused. For example, server_time 100 and
        // expires_at 190 give 90 s, so the deadline is 0 and the result is null.
        long deadline = value == null ? 0L : LiveQaEntryPolicy.deadline(
                sentRealtime, nowRealtime, value.server_time, value.expires_at, 60L);
        // Null ids are rejected before the regex so matches is never called on null; each id must
        // be exactly 43 characters from the URL-safe alphabet.
        if (value == null || !value.allowed || deadline == 0L
                || value.challenge_id == null
                || !value.challenge_id.matches("[A-Za-z0-9_-]{43}")
                || value.nonce == null
                || !value.nonce.matches("[A-Za-z0-9_-]{43}")) return null;
        try {
            // The decoder comes from the caller (the device key's decode in the probe). Any
            // RuntimeException from decoding, from a null byte array or from hashing is caught
            // below and yields null.
            byte[] payload = decoder.apply(value.signing_payload);
            if (!LiveQaEntryPolicy.matches(
                    new String(payload, StandardCharsets.UTF_8), purpose,
                    value.challenge_id, value.nonce, uidSha, keySha, sessionSha, value.expires_at)) return null;
            // The decoded bytes are kept as-is and are exactly what gets signed.
            return new Proof(payload, value.challenge_id, deadline);
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    public static long grant(Grant value, String expectedPurpose, String uidSha,
                             long sentRealtime, long nowRealtime) {
        // An unknown purpose returns 0 first, which also keeps expectedPurpose non-null for the
        // equals below.
        if (!"view".equals(expectedPurpose) && !"open".equals(expectedPurpose)) return 0L;
        long maximumTtl = "open".equals(expectedPurpose) ? 1800L : 120L;
        long deadline = value == null ? 0L : LiveQaEntryPolicy.deadline(
                sentRealtime, nowRealtime, value.server_time, value.expires_at, maximumTtl);
        // Every field must match. A null purpose, package, version or URL from the server compares
        // unequal and gives 0 rather than an exception.
        return value != null && value.allowed && deadline != 0L
                && expectedPurpose.equals(value.purpose)
                && uidSha.equals(value.uid_sha256)
                && LiveQaEntryPolicy.PACKAGE.equals(value.packageName)
                && LiveQaEntryPolicy.VERSION.equals(value.version)
                && value.build == LiveQaEntryPolicy.BUILD
                && LiveQaEntryPolicy.liveUrl(value.url) ? deadline : 0L;
    }
}
