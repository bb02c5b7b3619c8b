package com.chat.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context (unwrapping ContextWrappers) and tells whether it can still show a window.
 */
public class ActivityContext {
    private ActivityContext() {
    }

    public static Activity find(Context context) {
        // Activity is itself a ContextWrapper, so it is caught inside the loop. An application
        // context ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isAlive(Activity activity) {
        // Null, finishing or destroyed all count as not alive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
