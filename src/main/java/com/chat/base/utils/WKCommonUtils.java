package com.chat.base.utils;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common helpers: a phone number shown masked, and the MD5 digest the app stores passwords as.
 */
public class WKCommonUtils {
    private WKCommonUtils() {
    }

    /** 13800001234 as 138****1234; numbers shorter than 7 are shown as they are. */
    public static String hidePhoneNum(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) return phone == null ? "" : phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Lower-case hex of the text's MD5. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
