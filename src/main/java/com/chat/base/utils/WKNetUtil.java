package com.chat.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of network the phone is on. */
public class WKNetUtil {
    private WKNetUtil() {
    }

    /** "wifi", "mobile", "ethernet" (the active network's type in lower case), or "none" when offline. */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) return "none";
        // getTypeName gives e.g. WIFI or MOBILE. Locale.ROOT keeps the lower-casing free of locale
        // rules such as the Turkish dotless i.
        return info.getTypeName().toLowerCase(java.util.Locale.ROOT);
    }
}
