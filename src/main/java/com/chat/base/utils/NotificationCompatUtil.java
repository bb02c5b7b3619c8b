package com.chat.base.utils;

import android.content.Context;

/**
 * Notification channel ids.
 */
public final class NotificationCompatUtil {
    /**
     * No instances; the class holds static helpers only.
     */
    private NotificationCompatUtil() {
    }

    /** The id under which the channel of these message settings is created: the id itself. */
    public static String getChannelSettingsId(Context context, String channelId) {
        // Returned unchanged, so both ids name the same channel.
        return channelId;
    }
}
