/*
 * Returns a WindowInsetsCompat in which every negative inset side is raised to 0. It covers eight
 * individual inset types, both their visible and ignoring-visibility values, plus the legacy
 * system-window and stable insets. A builder copying the source is created only at the first
 * negative value found, so input without negatives comes back as the same instance.
 */
package com.chat.base.utils;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * WindowInsets 统一校验工具
 * <p>
 * 将 WindowInsetsCompat 里的负值裁剪为 0；没有负值时原样返回。
 */
public final class WindowInsetsSanitizer {

    private WindowInsetsSanitizer() {
    }

    /**
     * True when any of the four sides is below zero; a side of exactly zero counts as valid.
     */
    private static boolean negative(Insets i) {
        return i.left < 0 || i.top < 0 || i.right < 0 || i.bottom < 0;
    }

    /**
     * Raises only the negative sides to 0, so (-5, 24, 0, -3) becomes (0, 24, 0, 0).
     */
    private static Insets clamp(Insets i) {
        return Insets.of(Math.max(0, i.left),
                Math.max(0, i.top),
                Math.max(0, i.right),
                Math.max(0, i.bottom));
    }

    public static WindowInsetsCompat sanitize(WindowInsetsCompat src) {
        WindowInsetsCompat.Builder b = null;
        int[] types = new int[]{
                WindowInsetsCompat.Type.statusBars(),
                WindowInsetsCompat.Type.navigationBars(),
                WindowInsetsCompat.Type.captionBar(),
                WindowInsetsCompat.Type.ime(),
                WindowInsetsCompat.Type.systemGestures(),
                WindowInsetsCompat.Type.mandatorySystemGestures(),
                WindowInsetsCompat.Type.tappableElement(),
                WindowInsetsCompat.Type.displayCutout()
        };

        // Each type is checked on its own, so a navigationBars bottom of -24 is written back as 0
        // without touching statusBars.
        for (int t : types) {
            Insets i = src.getInsets(t);
            if (negative(i)) {
                if (b == null) {
                    b = new WindowInsetsCompat.Builder(src);
                }
                b.setInsets(t, clamp(i));
            }
            // ime 不处理忽略可见性的 insets
            if (t == WindowInsetsCompat.Type.ime()) {
                // WindowInsetsCompat rejects ime() in the ignoring-visibility getter and setter
                // with IllegalArgumentException, so for ime only the visible values are clamped.
                continue;
            }
            Insets ii = src.getInsetsIgnoringVisibility(t);
            if (negative(ii)) {
                if (b == null) {
                    b = new WindowInsetsCompat.Builder(src);
                }
                b.setInsetsIgnoringVisibility(t, clamp(ii));
            }
        }

        // 1) 系统窗口 insets（legacy）
        Insets sys = Insets.of(
                src.getSystemWindowInsetLeft(),
                src.getSystemWindowInsetTop(),
                src.getSystemWindowInsetRight(),
                src.getSystemWindowInsetBottom()
        );
        // The legacy system-window and stable values are read from the unmodified source after the
        // per-type loop and written to the same builder.
        if (negative(sys)) {
            if (b == null) {
                b = new WindowInsetsCompat.Builder(src);
            }
            b.setSystemWindowInsets(clamp(sys));
        }

        // 2) 稳定 insets（legacy）
        Insets stable = Insets.of(
                src.getStableInsetLeft(),
                src.getStableInsetTop(),
                src.getStableInsetRight(),
                src.getStableInsetBottom()
        );
        if (negative(stable)) {
            if (b == null) {
                b = new WindowInsetsCompat.Builder(src);
            }
            b.setStableInsets(clamp(stable));
        }

        // A null builder means no value was negative, so src itself is returned.
        return b != null ? b.build() : src;
    }
}
