/*
 * Builds and compares avatar cache keys of the form "type:id:revision", so that a newer revision
 * replaces a cached avatar and an older one never does. Both public methods reduce revisions to
 * canonical non-negative decimal strings through the same parser, and cacheKey calls isOlder
 * before producing a key.
 */
package com.chat.base.glide;

import java.math.BigInteger;

public final class AvatarRevision {
    private AvatarRevision() {
    }

    /**
     * Returns a canonical decimal string, or null for anything not a non-negative integer fitting
     * in a long; for example 12.0 gives "12" and "007" gives "7".
     */
    private static String integer(Object value) {
        if (value instanceof Double) {
            double number = (Double) value;
            // The limit is the largest integer a double holds exactly, so whole doubles above it
            // are rejected.
            if (!Double.isFinite(number) || number < 0 || number > 9_007_199_254_740_991D || number != Math.rint(number)) {
                return null;
            }
            return Long.toString((long) number);
        }
        if (!(value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long || value instanceof BigInteger || value instanceof CharSequence)) {
            return null;
        }
        String text = value.toString();
        // The digit check blocks signs and spaces; bitLength at most 63 then confirms the value
        // fits in a long.
        if (!text.matches("[0-9]{1,19}")) {
            return null;
        }
        try {
            BigInteger number = new BigInteger(text);
            return number.signum() >= 0 && number.bitLength() <= 63 ? number.toString() : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * True only when cacheKey has this exact type and id prefix and its revision is smaller; for
     * example revision 3 against "1:abc:5" is older.
     */
    public static boolean isOlder(byte targetType, String targetId, Object revision, String cacheKey) {
        String next = integer(revision);
        String prefix = targetType + ":" + targetId + ":";
        boolean older = false;
        if (next != null && cacheKey != null && cacheKey.startsWith(prefix)) {
            String current = integer(cacheKey.substring(prefix.length()));
            older = current != null && new BigInteger(next).compareTo(new BigInteger(current)) < 0;
        }
        return older;
    }

    public static String cacheKey(byte targetType, String targetId, Object revision, Object customUid, String currentCacheKey) {
        String next = integer(revision);
        // A missing id, unparseable revision or older revision keeps the current key unchanged.
        if (targetId == null || targetId.isEmpty() || next == null
                || isOlder(targetType, targetId, revision, currentCacheKey)) {
            return currentCacheKey;
        }
        // For type 1 a customUid of zero yields an empty key instead of a versioned one.
        if (targetType == 1 && "0".equals(integer(customUid))) {
            return "";
        }
        return targetType + ":" + targetId + ":" + next;
    }
}
