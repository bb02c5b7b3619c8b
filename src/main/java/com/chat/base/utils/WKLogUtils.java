/*
 * Forwards debug, error and info messages to the Android log; each level has one overload that
 * uses the shared tag and one that takes the caller's tag.
 */
package com.chat.base.utils;

import android.util.Log;

/**
 * The app's log, under one tag unless the caller names its own.
 */
public class WKLogUtils {
    private static final String TAG = "WKLog";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" instead of handing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
