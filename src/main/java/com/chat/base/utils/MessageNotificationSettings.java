/*
 * Finds the first reason new-message notifications may not reach the user and builds an intent to
 * the matching system settings screen. selectedChannelId() picks the channel for the sound and
 * vibration preferences, inspect() walks app, channel, group, importance, sound and badge checks
 * in that order, and settingsIntent() or channelSettingsIntent() turns the result into a
 * channel-level or app-level settings intent for open() to launch.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

public final class MessageNotificationSettings {
    public enum Reason {
        APP_DISABLED,
        CHANNEL_DISABLED,
        CHANNEL_QUIET,
        SOUND_DISABLED,
        BADGES_DISABLED
    }

    public static final class Issue {
        public final Reason reason;
        public final String channelId;

        private Issue(@NonNull Reason reason, @Nullable String channelId) {
            this.reason = reason;
            this.channelId = channelId;
        }

        /**
         * Combines reason and channel into one string, e.g. "APP_DISABLED:null" or
         * "SOUND_DISABLED:" followed by the channel id.
         */
        @NonNull
        public String key() {
            return reason.name() + ":" + channelId;
        }
    }

    private MessageNotificationSettings() {
    }

    @NonNull
    public static String selectedChannelId(@NonNull Context context, boolean sound, boolean vibration) {
        String base = "wk_new_msg_notification_v2";
        String channelId = base;
        // Suffix by preference: sound off with vibration gives "_mute_vibrate", both off gives
        // "_mute", sound without vibration gives "_sound_only", and both on adds nothing.
        if (!sound) channelId += vibration ? "_mute_vibrate" : "_mute";
        else if (!vibration) channelId += "_sound_only";
        // The suffixed name goes through NotificationCompatUtil.getChannelSettingsId, and its
        // result is the id inspect() looks up.
        return NotificationCompatUtil.getChannelSettingsId(context, channelId);
    }

    @Nullable
    public static Issue inspect(@NonNull Context context, boolean sound, boolean vibration) {
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        if (!compat.areNotificationsEnabled()) {
            return new Issue(Reason.APP_DISABLED, null);
        }

        // Before Android O there are no channels, so an enabled app has nothing further to report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;

        String channelId = selectedChannelId(context, sound, vibration);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);

        // Nothing to inspect until the channel exists.
        if (channel == null) return null;
        // Checks run most severe first and the first hit is returned, so a blocked channel is
        // reported even if it also lacks sound or badges.
        if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return new Issue(Reason.CHANNEL_DISABLED, channelId);
        }
        // A blocked group carries no channel id, so settingsIntent() falls back to the app-level
        // screen for it.
        if (isGroupBlocked(manager, channel)) return new Issue(Reason.CHANNEL_DISABLED, null);
        if (channel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
            return new Issue(Reason.CHANNEL_QUIET, channelId);
        }
        // Sound is only required when the user asked for it; a silent channel passes otherwise.
        if (sound && channel.getSound() == null) {
            return new Issue(Reason.SOUND_DISABLED, channelId);
        }
        if (!channel.canShowBadge()) {
            return new Issue(Reason.BADGES_DISABLED, channelId);
        }
        return null;
    }

    @NonNull
    public static Intent settingsIntent(@NonNull Context context, @Nullable Issue issue) {
        return channelSettingsIntent(context, issue == null ? null : issue.channelId);
    }

    @NonNull
    public static Intent channelSettingsIntent(@NonNull Context context, @Nullable String channelId) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

            // Only request a channel that still exists and is reachable; otherwise fall back to
            // the app-level settings screen.
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = channelId == null ? null : manager.getNotificationChannel(channelId);
            if (channel != null && !isGroupBlocked(manager, channel)
                    && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            }
        } else {
            // Before O, the package name and uid are passed as plain "app_package" and "app_uid"
            // extras instead of EXTRA_APP_PACKAGE.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean isGroupBlocked(@NonNull NotificationManager manager,
                                          @NonNull NotificationChannel channel) {
        // Channel groups can only be blocked from P on, and an ungrouped channel has no group to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || channel.getGroup() == null) {
            return false;
        }
        NotificationChannelGroup group = manager.getNotificationChannelGroup(channel.getGroup());
        return group != null && group.isBlocked();
    }

    public static void open(@NonNull Context context, @NonNull Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the notification settings action, the app details screen is
            // opened instead; a failure there still throws.
            Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (!(context instanceof Activity)) fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
        }
    }
}
