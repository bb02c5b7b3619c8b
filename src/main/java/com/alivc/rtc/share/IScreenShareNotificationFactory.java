package com.alivc.rtc.share;

import android.app.Notification;

import com.aliyun.aio.keep.API;

/**
 * Returning null makes ForegroundService use its default notification.
 */
@API
public interface IScreenShareNotificationFactory {

    /**
     * For foreground services. Creates a notification.
     *
     * @return Notification - Notification
     */
    Notification createNotification();
}
