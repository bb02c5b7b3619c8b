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
        if (TextUtils.isEmpty(text)) return new byte[0];
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
