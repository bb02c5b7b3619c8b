/*
 * Sets the PIN rules for teen mode: a PIN is exactly four characters, each '0' to '9'. It is
 * stored as a lowercase SHA-256 hex digest of the salt, uid and PIN joined with "|", and
 * verification recomputes that digest and compares it ignoring case.
 */
package com.chat.base.teemode;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TeenModePolicy {
    public static final int PIN_LENGTH = 4;
    private static final String PIN_SALT = "examplecorp-teen-mode-v1";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private TeenModePolicy() {
    }

    public static boolean isValidPin(String pin) {
        if (pin == null || pin.length() != PIN_LENGTH) return false;
        for (int i = 0; i < pin.length(); i++) {
            char c = pin.charAt(i);
            // Only ASCII digits pass; "0123" is valid, while "12a4" and "123" are not.
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    public static boolean isValidConfirmation(String pin, String confirmPin) {
        return isValidPin(pin) && pin.equals(confirmPin);
    }

    public static String hashPin(String pin, String uid) {
        // Null uid or PIN becomes empty; the same PIN under different uids yields different
        // hashes.
        return sha256Hex(PIN_SALT + "|" + (uid == null ? "" : uid) + "|" + (pin == null ? "" : pin));
    }

    public static boolean verifyPin(String storedHash, String pin, String uid) {
        // Empty or missing hash, or a malformed PIN, fails before any hashing.
        if (storedHash == null || storedHash.isEmpty() || !isValidPin(pin)) return false;
        return storedHash.equalsIgnoreCase(hashPin(pin, uid));
    }

    static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The & 0xF drops sign extension of negative bytes; byte 0xAF gives "a" then "f",
                // so 32 bytes become 64 lowercase hex characters.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }
}
