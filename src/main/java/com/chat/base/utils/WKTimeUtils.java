package com.chat.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock and time formatting.
 */
public class WKTimeUtils {
    private WKTimeUtils() {
    }

    private static class WKTimeUtilsBinder {
        static final WKTimeUtils instance = new WKTimeUtils();
    }

    public static WKTimeUtils getInstance() {
        return WKTimeUtilsBinder.instance;
    }

    public long getCurrentMills() {
        return System.currentTimeMillis();
    }

    /** Re-formats a server time ("yyyy-MM-dd HH:mm:ss"); a time in another form is returned as it is. */
    public String getTimeWithFormat(String time, String pattern) {
        try {
            // A new formatter per call, because SimpleDateFormat is not thread-safe.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Exception e) {
            // Also catches a null time: parse(null) throws, so null comes back as null.
            return time;
        }
    }
}
