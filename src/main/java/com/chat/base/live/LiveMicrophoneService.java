/*
 * Keeps one microphone-type foreground service alive for a single live session, identified by a
 * session id string. The static start and stop methods record the requested session and launch or
 * stop the service, and ready reports whether that session has reached the foreground.
 * onStartCommand always enters the foreground, then publishes the running session only when the
 * intent's id still matches the request. The two volatile statics are shared between callers and
 * the service instance, and ownedSession lets onDestroy clear only the ids this instance set.
 */
package com.chat.base.live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

public final class LiveMicrophoneService extends Service {

  private static final String CHANNEL = "zhonghe-live-microphone";
  private static final int NOTIFICATION = 0x10de;

  /**
   * Set by start before the intent is sent, and reset to empty by stop, by a failed launch or
   * failed promotion, or by onDestroy of the owning instance.
   */
  private static volatile String requestedSession = "";
  /**
   * Published only after startForeground succeeded for a still-current session, so ready(id) means
   * the microphone foreground is active for id.
   */
  private static volatile String runningSession = "";
  /**
   * Per-instance record of the last non-stale session it accepted, used by onDestroy.
   */
  private String ownedSession = "";

  public static boolean ready(final String sessionId) {
    return sessionId != null && sessionId.equals(runningSession);
  }

  public static boolean start(final Context context, final String sessionId) {
    if (sessionId == null) {
      return false;
    }
    // A repeated start for the pending session sends no second intent. For example, start("a")
    // twice sends one intent, while start("b") afterwards sends another and makes a
    // still-undelivered "a" intent stale.
    if (sessionId.equals(requestedSession)) {
      return true;
    }
    // Written before the intent is sent, so onStartCommand for this intent finds a match.
    requestedSession = sessionId;
    try {
      final Context app = context.getApplicationContext();
      final Intent intent = new Intent(app, LiveMicrophoneService.class)
        .putExtra("sessionId", sessionId);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        app.startForegroundService(intent);
      } else {
        app.startService(intent);
      }
      return true;
    } catch (final RuntimeException ignored) {
      // Clearing the request after a thrown launch lets a later start with the same id retry
      // instead of returning true early.
      requestedSession = "";
      return false;
    }
  }

  public static void stop(final Context context, final String sessionId) {
    // A stop naming a replaced or unknown session is ignored, so it cannot end a newer session.
    if (sessionId == null || !sessionId.equals(requestedSession)) {
      return;
    }
    // Cleared before stopService so ready turns false at once, even before onDestroy runs.
    runningSession = "";
    requestedSession = "";
    context.getApplicationContext().stopService(
      new Intent(context.getApplicationContext(), LiveMicrophoneService.class)
    );
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    final String sessionId = intent == null ? null : intent.getStringExtra("sessionId");
    // Intents whose session was replaced or stopped before delivery still enter the foreground, as
    // startForegroundService requires, and are then dropped, so a stale start cannot keep it.
    final boolean stale = sessionId == null || !sessionId.equals(requestedSession);
    if (!stale) {
      ownedSession = sessionId;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        final NotificationManager manager =
          (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(
          CHANNEL,
          "星帆直播麦克风",
          NotificationManager.IMPORTANCE_LOW
        ));
      }
      final Intent open = new Intent().setClassName(
        this,
        "com.chat.base.act.WKWebViewActivity"
      ).addFlags(
        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
          | Intent.FLAG_ACTIVITY_SINGLE_TOP
      );
      // The request code reuses the notification id, and FLAG_UPDATE_CURRENT refreshes the extras
      // of an existing PendingIntent.
      final PendingIntent pending = PendingIntent.getActivity(
        this,
        NOTIFICATION,
        open,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new Notification.Builder(this, CHANNEL)
        : new Notification.Builder(this);
      final Notification notification = builder
        .setSmallIcon(android.R.drawable.ic_btn_speak_now)
        .setContentTitle("星帆直播正在进行")
        .setContentText("切屏继续发送已开启的麦克风，返回直播页恢复摄像头")
        .setContentIntent(pending)
        .setOngoing(true)
        .setCategory(Notification.CATEGORY_SERVICE)
        .setPriority(Notification.PRIORITY_LOW)
        .build();
      // The three-argument startForeground with a service type exists only from API 30.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        startForeground(
          NOTIFICATION,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        );
      } else {
        startForeground(NOTIFICATION, notification);
      }
      if (stale) {
        stopSelf(startId);
        return START_NOT_STICKY;
      }
      // Set only after promotion succeeded, so ready never reports a session whose foreground
      // start threw.
      runningSession = sessionId;
    } catch (final RuntimeException ignored) {
      if (stale) {
        stopSelf(startId);
        return START_NOT_STICKY;
      }
      // When promotion fails for the current session, both ids are cleared and the whole service
      // stops, so the next start sends a fresh intent.
      runningSession = "";
      requestedSession = "";
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Only ids this instance owned are cleared, so a newer session requested during shutdown is
    // left in place.
    if (ownedSession.equals(runningSession)) {
      runningSession = "";
    }
    if (ownedSession.equals(requestedSession)) {
      requestedSession = "";
    }
    stopForeground(true);
    super.onDestroy();
  }
}
