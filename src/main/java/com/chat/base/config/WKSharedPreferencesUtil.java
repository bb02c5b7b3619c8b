/*
 * Reads and writes strings and booleans in one private preferences file. The file is fetched from
 * the application context on every call, not cached. Writes use apply, so they reach memory at
 * once and disk in the background.
 */
package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.chat.base.WKBaseApplication;

/**
 * The app's key-value settings in one SharedPreferences file.
 */
public class WKSharedPreferencesUtil {
    private static final String FILE = "wk_sp";

    private WKSharedPreferencesUtil() {
    }

    private static class WKSharedPreferencesUtilBinder {
        static final WKSharedPreferencesUtil instance = new WKSharedPreferencesUtil();
    }

    public static WKSharedPreferencesUtil getInstance() {
        return WKSharedPreferencesUtilBinder.instance;
    }

    private SharedPreferences sp() {
        return WKBaseApplication.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getSP(String key) {
        return getSP(key, "");
    }

    public String getSP(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putSP(String key, String value) {
        // apply returns before the disk write, so a read right after sees the value, but the
        // process dying soon after may lose it.
        sp().edit().putString(key, value).apply();
    }

    /** Flags that are not set yet read as true. */
    public boolean getBoolean(String key) {
        return getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
