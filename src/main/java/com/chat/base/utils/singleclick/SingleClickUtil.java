package com.chat.base.utils.singleclick;

import android.view.View;

import com.chat.base.R;

/**
 * Click listeners that ignore a second tap on the same view within half a second.
 */
public class SingleClickUtil {
    private static final long INTERVAL_MS = 500;

    public static void onSingleClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(v -> determineTriggerSingleClick(v, listener));
    }

    public static void determineTriggerSingleClick(View view, View.OnClickListener listener) {
        long now = System.currentTimeMillis();
        Object last = view.getTag(R.id.tag_last_click);
        // A tap within 500 ms of the last accepted tap is dropped; the first tap has no tag and
        // always passes.
        if (last instanceof Long && now - (Long) last < INTERVAL_MS) return;
        // The time is kept on the view, so each view has its own interval, counted from accepted
        // taps only.
        view.setTag(R.id.tag_last_click, now);
        listener.onClick(view);
    }
}
