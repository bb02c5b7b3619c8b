package com.chat.base.utils;

import android.text.TextUtils;
import android.util.Base64;

/**
 * Small helpers shared by the screens.
 */
public class WKCommonUtils {
    private WKCommonUtils() {
    }

    private static class WKCommonUtilsBinder {
        static final WKCommonUtils instance = new WKCommonUtils();
    }

    public static WKCommonUtils getInstance() {
        return WKCommonUtilsBinder.instance;
    }

    /** The bytes of a base64 text (such as a voice message's waveform); empty when it is empty or not base64. */
    public byte[] base64Decode(String text) {
        // A fresh empty array, never null, so callers can read its length without a check.
        if (TextUtils.isEmpty(text)) return new byte[0];
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** 13800001234 as 138****1234; numbers shorter than 7 are shown as they are. */
    public static String hidePhoneNum(String phone) {
        // Null gives ""; other numbers shorter than 7 come back whole.
        if (TextUtils.isEmpty(phone) || phone.length() < 7) return phone == null ? "" : phone;
        // Keeps the first 3 and the last 4 characters, e.g. 1234567 -> 123****4567.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Lower-case hex of the text's MD5 (the digest the app keeps passwords as). */
    public static String digest(String text) {
        return MD5Util.md5HexDigest(text);
    }
}
