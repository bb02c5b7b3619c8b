// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.utils;

import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on; "" for a negative duration. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) return "";
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
