// Stand-in for the Aliyun licence check (com.aliyun.common), not served and native: it refuses always, since a stand-in can verify no licence.
package com.aliyun.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Licence configuration and check. configLicense accepts the configuration only when the app's
 * manifest carries the meta-data {@link #KEY_META} and {@link #FILE_META}, the values passed match
 * them, and the file names an existing asset; checkLicense then still answers "not licensed"
 * (valid = false) every time: there is no vendor verification here, and no key is ever made up.
 * Callbacks are answered at once, on the calling thread.
 */
public final class AlivcLicense {
    public static final String KEY_META = "com.aliyun.alivc_license.licensekey";
    public static final String FILE_META = "com.aliyun.alivc_license.licensefile";
    /** The reason checkLicense gives for its refusal. */
    public static final String NOT_LICENSED = "NOT_LICENSED: licence verification is not available in this build";

    /** Results of configLicense and checkLicense; override the one you ask for. */
    public static class LicenseCallback {
        public void onConfigResult(boolean result, String reason) { }

        public void onCheckResult(boolean valid, String details) { }
    }

    private static boolean configured;

    private AlivcLicense() { }

    public static void configLicense(Context context, String key, String file, LicenseCallback callback) {
        String refusal = configurationRefusal(context, key, file);
        synchronized (AlivcLicense.class) {
            configured = refusal == null;
        }
        if (callback != null) callback.onConfigResult(refusal == null, refusal == null ? "CONFIGURED" : refusal);
    }

    public static void checkLicense(LicenseCallback callback) {
        boolean wasConfigured;
        synchronized (AlivcLicense.class) {
            wasConfigured = configured;
        }
        if (callback != null) {
            callback.onCheckResult(false, wasConfigured ? NOT_LICENSED : "LICENSE_NOT_CONFIGURED");
        }
    }

    /** Whether the last configLicense accepted its configuration (the licence is still never valid). */
    public static synchronized boolean isConfigured() { return configured; }

    private static String configurationRefusal(Context context, String key, String file) {
        if (context == null) return "NO_CONTEXT";
        if (isBlank(key) || isBlank(file)) return "LICENSE_ARGUMENTS_MISSING";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String metaKey = meta == null ? null : meta.getString(KEY_META);
            String metaFile = meta == null ? null : meta.getString(FILE_META);
            if (isBlank(metaKey) || isBlank(metaFile)) return "LICENSE_META_DATA_MISSING";
            if (!metaKey.equals(key) || !metaFile.equals(file)) return "LICENSE_META_DATA_MISMATCH";
            String asset = metaFile.startsWith("assets/") ? metaFile.substring(7) : metaFile;
            try (InputStream ignored = context.getAssets().open(asset)) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException | IOException | RuntimeException e) {
            return "LICENSE_FILE_MISSING";
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
