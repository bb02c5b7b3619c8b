/*
 * Shows short toasts. Every public variant goes through one helper, so normal, success and failure
 * messages look the same.
 */
package com.chat.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.chat.base.WKBaseApplication;

/**
 * Short messages to the user, shown on the main thread.
 */
public class WKToastUtils {
    private WKToastUtils() {
    }

    private static class WKToastUtilsBinder {
        static final WKToastUtils instance = new WKToastUtils();
    }

    public static WKToastUtils getInstance() {
        return WKToastUtilsBinder.instance;
    }

    public void showToast(String msg) {
        show(msg);
    }

    public void showToastNormal(String msg) {
        show(msg);
    }

    public void showToastFail(String msg) {
        show(msg);
    }

    public void showToastSuccess(String msg) {
        show(msg);
    }

    private void show(String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        // The toast is built inside the runnable given to runOnUIThread, with the application's
        // context, so no screen's context is held.
        AndroidUtilities.runOnUIThread(() ->
                Toast.makeText(WKBaseApplication.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
