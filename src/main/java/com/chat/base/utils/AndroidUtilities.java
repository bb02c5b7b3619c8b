/*
 * Converts dp to pixels with the density stored by init and runs work on the main thread.
 */
package com.chat.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Screen sizes in pixels and the main thread.
 */
public class AndroidUtilities {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static float density = 1f;
    private static int screenWidth;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp(float value) {
        // Rounds up: at density 2.75, 10 dp is 27.5, giving 28. Before init the density is 1.
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static int dp2(float value) {
        return dp(value);
    }

    public static int dp2px(Context context, float value) {
        // Rounds to the nearest pixel with the context's own density, so it needs no init: 3 dp at
        // 2.75 is 8.25 + 0.5, giving 8.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }
}
