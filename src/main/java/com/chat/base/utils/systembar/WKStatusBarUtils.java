package com.chat.base.utils.systembar;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** The status bar of a window: transparent, coloured, and its light (dark icons) mode. */
public final class WKStatusBarUtils {
    private WKStatusBarUtils() {
    }

    public static void transparentStatusBar(Window window) {
        // The window must draw the system bar backgrounds for setStatusBarColor to have any
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** The colour with the given alpha (0 keeps the colour as it is, 255 fully transparent). */
    public static void setStatusBarColor(Window window, int color, int alpha) {
        // The clamped alpha is inverted. With an opaque colour, alpha 0 keeps alpha 255 and alpha
        // 51 gives a = 204, so alpha 204.
        int a = 255 - Math.max(0, Math.min(255, alpha));
        window.setStatusBarColor(Color.argb(Color.alpha(color) * a / 255, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void setLightMode(Window window) {
        View decor = window.getDecorView();
        // OR-ed with the current flags, so the other system UI flags stay as they are.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
