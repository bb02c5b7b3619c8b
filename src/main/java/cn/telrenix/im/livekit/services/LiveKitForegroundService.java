/*
 * Runs as a started service whose only job is to put the process in the foreground with an ongoing
 * notification. Each start builds the notification, on a low-importance channel on Android O and
 * later, and calls startForeground. Stopping the service removes the notification in onDestroy. It
 * cannot be bound.
 */
package cn.telrenix.im.livekit.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.telrenix.im.livekit.R;

/** Keeps the process in the foreground with an ongoing notification while a call runs minimised. */
public class LiveKitForegroundService extends Service {
    private static final String CHANNEL_ID = "video_call_channel_id";
    /**
     * The id that startForeground uses for the notification.
     */
    private static final int NOTIFY_ID = 131104;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so doing this
            // on every start is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.call_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            // Before Android O, notifications have no channel.
            builder = new Notification.Builder(this);
        }
        // The app's launcher icon serves as the small icon, and ongoing keeps the notification
        // from being swiped away.
        Notification notification = builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.call_notification_title))
                .setOngoing(true)
                .build();
        startForeground(NOTIFY_ID, notification);
        // Once the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
