package com.chat.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a web screen's root clear of the system bars and of the keyboard: the root is padded at the
 * top by the system bars and at the bottom by the keyboard when it is open, else by the navigation
 * bar, so a focused field in the page stays above the keyboard. dispose() removes the listener and
 * gives the root its own padding back.
 */
public class WebViewKeyboardInsets {
    private final View root;
    private final int paddingTop;
    private final int paddingBottom;
    private boolean disposed;

    public WebViewKeyboardInsets(Activity activity, View root) {
        this.root = root;
        // The root's own padding, captured before any inset is added, so insets never pile up on
        // repeated dispatches.
        this.paddingTop = root.getPaddingTop();
        this.paddingBottom = root.getPaddingBottom();
        // From Android 11 the window is not resized for the keyboard; the padding below makes room for it
        // instead. Older releases report the keyboard height only in resize mode, so they keep it.
        activity.getWindow().setSoftInputMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // A dispatch that arrives after dispose() leaves the padding alone.
            if (disposed) return insets;
            insets = WindowInsetsSanitizer.sanitize(insets);
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The larger of the two, not their sum, since the keyboard inset already spans the
            // navigation bar. For example, bar 48 and keyboard 900 pad by 900.
            v.setPadding(v.getPaddingLeft(), paddingTop + bars.top, v.getPaddingRight(),
                    paddingBottom + Math.max(bars.bottom, ime.bottom));
            // Returned unconsumed so child views still see the insets.
            return insets;
        });
        // Asks for a dispatch now rather than waiting for the next inset change.
        ViewCompat.requestApplyInsets(root);
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        ViewCompat.setOnApplyWindowInsetsListener(root, null);
        // Restores the captured top and bottom padding; left and right were never changed.
        root.setPadding(root.getPaddingLeft(), paddingTop, root.getPaddingRight(), paddingBottom);
    }
}
