package com.chat.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Finishes an extra launcher-started instance that lands on top of an existing task, so the user
 * returns to the task as it was.
 */
public final class LauncherRestartGuard {

    private LauncherRestartGuard() {
    }

    /**
     * Finishes the activity when it is not the task root and was started by a plain
     * MAIN/LAUNCHER intent without data, selector, clip data or extras.
     *
     * @return true if the activity was finished
     */
    public static boolean finishDuplicate(@NonNull Activity activity) {
        try {
            Intent intent = activity.getIntent();
            if (activity.isTaskRoot() || intent == null
                    || !Intent.ACTION_MAIN.equals(intent.getAction())) {
                return false;
            }

            Set<String> categories = intent.getCategories();
            // Exactly one category, and it must be LAUNCHER; any other category set counts as a
            // deliberate launch.
            if (categories == null || categories.size() != 1
                    || !categories.contains(Intent.CATEGORY_LAUNCHER)) {
                return false;
            }
            if (intent.getData() != null || intent.getSelector() != null
                    || intent.getClipData() != null) {
                return false;
            }

            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                return false;
            }
        } catch (RuntimeException ignored) {
            return false;
        }

        activity.finish();
        return true;
    }
}
