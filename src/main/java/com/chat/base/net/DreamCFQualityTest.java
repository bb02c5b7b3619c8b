package com.chat.base.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Whether this build runs the dream pages' CF quality test: the manifest meta-data
 * com.chat.dream.CF_QUALITY_TEST, off when absent.
 */
public final class DreamCFQualityTest {
    private DreamCFQualityTest() {
    }

    public static boolean enabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key reads as off.
            return info.metaData != null && info.metaData.getBoolean("com.chat.dream.CF_QUALITY_TEST", false);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the test counts as off.
            return false;
        }
    }
}
