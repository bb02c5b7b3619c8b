/*
 * Resolves and caches a per-app directory for SDK files, preferring external app storage, and
 * creates an Ali_RTC_INFO subdirectory under it on a background thread.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    static private String cachedDiskDir = "";

    public static String getDiskFileDir(final Context context) {
        if(context == null) {
            return "";
        }

        // An empty result is never treated as cached, so a call whose lookup gave "" is retried on
        // the next call.
        if(!cachedDiskDir.isEmpty()) {
            return cachedDiskDir;
        }

        String path = "";
        // External app storage is used when media is mounted or the storage is not removable; if
        // getExternalFilesDir returns null, the path stays empty.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||!Environment.isExternalStorageRemovable()) {
            File diskFileDir = context.getExternalFilesDir((String)null);
            if (diskFileDir != null) {
                path = diskFileDir.getPath();
            }
        } else {
            path = getFilesDirPath(context);
        }

        AlivcLogger.info("AlivcFileUtils", String.format("getDiskFileDir : %s", path));

        cachedDiskDir = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads cachedDiskDir when it runs and locks the class, so threads
                // started by two callers do not race on mkdirs.
                synchronized (FileUtils.class) {
                    ensureInfoDir(cachedDiskDir);
                }
            }
        }).start();

        return cachedDiskDir;
    }

    private static String getFilesDirPath(final Context context) {
        String path = "";
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            path = filesDir.getPath();
        }
        return path;
    }

    private static boolean ensureInfoDir(String parentDir) {
        if(parentDir.isEmpty()) { return false; }

        String dirName = "Ali_RTC_INFO";
        File dir = new File(parentDir + "/" + dirName);
        if(dir.exists()) {
            AlivcLogger.info("AlivcFileUtils", String.format("%s exist: %s", dirName, dir.getPath()));
            return true;
        }
        boolean result = dir.mkdirs();
        AlivcLogger.info("AlivcFileUtils", String.format("%s create in %s with result: %b", dirName, dir.getPath(), result));
        return result;
    }
}
