/*
 * Runs as a foreground service, typed for media projection on SDK 29 and above, and shows a
 * notification while screen sharing is active. Both onBind and onStartCommand resolve a
 * notification, first from a factory registered on ScreenShareControl and otherwise from a
 * built-in default, and promote the service with id 17. onStartCommand also posts that
 * notification directly first. The default notification opens ScreenCaptureAssistantActivity and
 * uses the app's label and icon. onDestroy removes the notification when the service leaves the
 * foreground state.
 */
package com.alivc.rtc.share;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.alivc.rtc.log.AlivcLogger;

public class ForegroundService extends Service {
    private Notification createDefaultNotification() {
        Intent assistantCreate = new Intent(this, ScreenCaptureAssistantActivity.class);
        PendingIntent contentIntent = null;
        // FLAG_IMMUTABLE is chosen from SDK 31 on, where a PendingIntent needs a mutability flag;
        // earlier levels use FLAG_UPDATE_CURRENT.
        contentIntent = PendingIntent.getActivity(this, 0,
                assistantCreate, android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        int mainActivityLauncherIcon = applicationInfo.icon;
        Bitmap defaultIcon = null;

        try {
            defaultIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), mainActivityLauncherIcon);

            // A null or empty bitmap from the app icon, or any exception, switches both the large
            // bitmap and the small icon id to the system default app icon, so the two stay
            // consistent.
            if (defaultIcon == null || defaultIcon.getByteCount() == 0) {
                AlivcLogger.error("ForegroundService", "Couldn't load icon from icon of applicationInfo, use android default");
                defaultIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        android.R.drawable.sym_def_app_icon);
                mainActivityLauncherIcon = android.R.drawable.sym_def_app_icon;
            }
        } catch (Exception e) {
            defaultIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    android.R.drawable.sym_def_app_icon);
            mainActivityLauncherIcon = android.R.drawable.sym_def_app_icon;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "alirtc_push";
            // Creating a channel whose id already exists does not add a second one, so the
            // repeated creation here and in onStartCommand leaves a single channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        PackageManager pm = getApplicationContext().getPackageManager();
        String applicationLabel = pm.getApplicationLabel(applicationInfo).toString();

        try {
            notificationBuilder.setContentIntent(contentIntent)
                    .setLargeIcon(defaultIcon)
                    .setTicker(applicationLabel)
                    .setContentTitle(applicationLabel)
                    .setSmallIcon(mainActivityLauncherIcon)
                    .setContentText(applicationLabel)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.FLAG_ONGOING_EVENT)
                    .setPriority(Notification.PRIORITY_HIGH);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                String channelId = "alirtc_push";
                notificationBuilder.setChannelId(channelId);
            }
        } catch (Exception e) {
            AlivcLogger.error("ForegroundService", "build exception msg:" + e.getMessage());
        }

        // Any builder failure was only logged, so build() still runs with whatever fields were set
        // before it.
        Notification notify = notificationBuilder.build();
        notify.defaults = Notification.DEFAULT_SOUND;
        // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep the user from swiping the notification away
        // while sharing runs.
        notify.flags = notify.flags | Notification.FLAG_AUTO_CANCEL;
        notify.flags = notify.flags | Notification.FLAG_ONGOING_EVENT;
        notify.flags = notify.flags | Notification.FLAG_NO_CLEAR;

        return notify;
    }

    private Notification resolveNotification() {

        Notification notification = null;
        // A factory that returns null falls through to the default, so a factory can decline to
        // supply a notification.
        if (ScreenShareControl.getNotificationFactory() != null) {
            notification = ScreenShareControl.getNotificationFactory().createNotification();
        }

        if (notification == null) {
            notification = createDefaultNotification();
        }

        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AlivcLogger.info("ForegroundService", "onBind()");
        Notification notification = resolveNotification();

        // Exceptions from startForeground are only logged, and the binder is returned either way.
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                int serviceTypeMask = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
                startForeground(17, notification, serviceTypeMask);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception e) {
            AlivcLogger.error("ForegroundService", "onBind exception msg:" + e.getMessage());
        }

        return new Binder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "alirtc_push";
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = resolveNotification();
        // Posting with id 17 before startForeground means the later call replaces this same
        // notification rather than adding a second one.
        notificationManager.notify(17, notification);

        try {
            if (Build.VERSION.SDK_INT >= 29) {
                int serviceTypeMask = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
                startForeground(17, notification, serviceTypeMask);
            } else {
                startForeground(17, notification);
            }
        } catch (Exception e) {
            AlivcLogger.error("ForegroundService", "onStartCommand exception msg:" + e.getMessage());
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
