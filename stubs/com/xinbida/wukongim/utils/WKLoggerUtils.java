// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.utils;

import android.util.Log;

public final class WKLoggerUtils {
    private static final WKLoggerUtils INSTANCE = new WKLoggerUtils();

    private WKLoggerUtils() {
    }

    public static WKLoggerUtils getInstance() {
        return INSTANCE;
    }

    public void d(String msg) {
        Log.d("WKIM", String.valueOf(msg));
    }
}
