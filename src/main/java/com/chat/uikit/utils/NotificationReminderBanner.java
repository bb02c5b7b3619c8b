package com.chat.uikit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The banner above the conversation list that reminds of notification settings; nothing shows it yet.
 */
public class NotificationReminderBanner extends LinearLayout {
    public NotificationReminderBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from creation, so it takes no space until something makes it visible.
        setVisibility(GONE);
    }
}
