/*
 * Switches an activity window in and out of an immersive black presentation for a live room.
 * apply(true) first snapshots view visibilities, the status view height, backgrounds, root
 * padding, bar colors, system UI flags and the soft input mode. It then hides the host, title and
 * progress views, paints everything black and tracks window insets. apply(false) puts back each
 * saved value. The active flag makes both directions idempotent and silences the insets listener
 * once restored.
 */
package com.chat.base.live;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class LiveRoomPresentation implements LiveMediaController.Presentation {
    private final Window window;
    private final View root, host, title, status, progress, surface;
    /**
     * Values saved on entering immersive mode; they are only meaningful while active is true.
     */
    private int hostVisibility, titleVisibility, statusVisibility, progressVisibility, statusHeight;
    private int statusColor, navColor, systemUi, softInput;
    private int left, top, right, bottom;
    private Drawable rootBackground, statusBackground, surfaceBackground;
    private boolean active;

    public LiveRoomPresentation(Activity activity, View root, View host, View title, View status, View progress, View surface) {
        this.window = activity.getWindow();
        this.root = root;
        this.host = host;
        this.title = title;
        this.status = status;
        this.progress = progress;
        this.surface = surface;
    }

    public boolean isImmersive() {
        return active;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void apply(boolean immersive) {
        if (immersive == active) return;
        if (!immersive) {
            restore();
            return;
        }
        hostVisibility = host.getVisibility();
        titleVisibility = title.getVisibility();
        statusVisibility = status.getVisibility();
        progressVisibility = progress.getVisibility();
        statusHeight = status.getLayoutParams().height;
        statusColor = window.getStatusBarColor();
        navColor = window.getNavigationBarColor();
        systemUi = window.getDecorView().getSystemUiVisibility();
        softInput = window.getAttributes().softInputMode;
        left = root.getPaddingLeft();
        top = root.getPaddingTop();
        right = root.getPaddingRight();
        bottom = root.getPaddingBottom();
        rootBackground = root.getBackground();
        statusBackground = status.getBackground();
        surfaceBackground = surface.getBackground();
        // active is set before any change so that restore, which returns early when inactive, can
        // undo a partly applied state if a step below throws.
        active = true;
        try {
            host.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            root.setBackground(new ColorDrawable(Color.BLACK));
            status.setBackground(new ColorDrawable(Color.BLACK));
            surface.setBackground(new ColorDrawable(Color.BLACK));
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);
            // The light icon flags are cleared so bar icons stay readable on black; the light
            // navigation bar flag is only used from API 26 on.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? systemUi & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : systemUi & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
            // Only the adjust bits are replaced with ADJUST_RESIZE; the soft input state bits keep
            // their saved values.
            window.setSoftInputMode((softInput & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ViewCompat.setOnApplyWindowInsetsListener(root, (view, windowInsets) -> {
                if (active) insets(windowInsets);
                return windowInsets;
            });
            // Insets already present are applied at once; requestApplyInsets makes the listener
            // run again with fresh values.
            WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(root);
            if (windowInsets != null) insets(windowInsets);
            ViewCompat.requestApplyInsets(root);
            root.requestLayout();
        } catch (RuntimeException error) {
            restore();
            throw error;
        }
    }

    private void insets(WindowInsetsCompat windowInsets) {
        // Side padding uses the larger of the saved padding and the bar or cutout inset. For
        // example, a saved left padding of 8 and an inset of 24 gives 24. The saved top padding is
        // kept because the status view fills the top inset.
        Insets values = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        root.setPadding(Math.max(left, values.left), top, Math.max(right, values.right),
                windowInsets.isVisible(WindowInsetsCompat.Type.ime()) ? 0 : values.bottom);
        ViewGroup.LayoutParams params = status.getLayoutParams();
        params.height = values.top;
        status.setLayoutParams(params);
        // The status view becomes a spacer as tall as the top inset, and is hidden when there is
        // none.
        status.setVisibility(values.top <= 0 ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void restore() {
        if (!active) return;
        active = false;
        // The listener is removed first so a late inset pass cannot overwrite the restored padding
        // and status view.
        ViewCompat.setOnApplyWindowInsetsListener(root, null);
        host.setVisibility(hostVisibility);
        title.setVisibility(titleVisibility);
        status.setVisibility(statusVisibility);
        progress.setVisibility(progressVisibility);
        ViewGroup.LayoutParams params = status.getLayoutParams();
        params.height = statusHeight;
        status.setLayoutParams(params);
        root.setBackground(rootBackground);
        status.setBackground(statusBackground);
        surface.setBackground(surfaceBackground);
        root.setPadding(left, top, right, bottom);
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navColor);
        window.getDecorView().setSystemUiVisibility(systemUi);
        window.setSoftInputMode(softInput);
        // The insets request goes to the decor view so the whole window lays out again with its
        // original flags.
        ViewCompat.requestApplyInsets(window.getDecorView());
        root.requestLayout();
    }
}
