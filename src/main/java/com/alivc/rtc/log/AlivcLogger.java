/*
 * Routes SDK logging and log configuration either to Android's Log or to the native AlivcLog,
 * depending on whether NativeLibraryLoader has loaded the native library. Before loading, messages
 * go to Log and are also appended to pendingLogs, and some settings are kept in static fields so
 * the loader can replay them. After loading, every call is forwarded to AlivcLog. All methods
 * synchronize on the class.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.util.Log;

import com.alivc.rtc.loader.NativeLibraryLoader;

import org.webrtc.utils.AlivcLog;

public class AlivcLogger {
    public static String logDirPath = "";
    /**
     * Read by the loader's replay; changeLogLevel does not store into it before loading, so the
     * replay applies whatever value this field holds.
     */
    public static int logLevel = 3;
    public static int logEnv = 0;

    public static boolean uploadEnabled = true;
    /**
     * Holds only message text, without tag or level, one line each: info("A", "x") then warn("B",
     * "y") leaves "x\ny\n".
     */
    public static StringBuffer pendingLogs = new StringBuffer();

    synchronized public static int setLogDirPath(String path) {
        if (!NativeLibraryLoader.loaded) {
            logDirPath = path;
            Log.i("AlivcLog", "setLogDirPath,waiting LoadLibrary");
            return 0;
        }
        return AlivcLog.setLogDirPath(path);
    }

    /**
     * Before loading, an upload request is only logged and is not remembered for later.
     */
    synchronized public static void uploadLog() {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "uploadLog,waiting LoadLibrary");
            return;
        }
        AlivcLog.uploadLog();

    }

    synchronized public static void changeLogLevel(int level) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "changeLogLevel,waiting LoadLibrary");
            return;
        }
        AlivcLog.changeLogLevel(level);
    }

    synchronized public static void setAppContext(Context context) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setAppContext,waiting LoadLibrary");
            return;
        }
        AlivcLog.setAppContext(context);
    }

    synchronized public static void debug(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.d(tag, message);
            pendingLogs.append(message);
            pendingLogs.append("\n");
            return;
        }
        AlivcLog.d(tag, message);
    }

    synchronized public static void enableUpload(boolean enabled) {
        // The flag is stored before the loaded check, so a choice made before loading survives
        // into the replay.
        uploadEnabled = enabled;
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "uploadLog,waiting LoadLibrary");
            return;
        }
        AlivcLog.enableUpload(enabled);
    }

    synchronized public static void setLogEnv(int env) {
        logEnv = env;
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setLogLevel,waiting LoadLibrary");
            return;
        }
        AlivcLog.setLogEnv(env);
    }

    /**
     * As with uploadLog, an app id given before loading is dropped, not stored.
     */
    synchronized public static void setUploadAppID(String appId) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog", "setUploadAppID,waiting LoadLibrary");
            return;
        }
        AlivcLog.setUploadAppID(appId);
    }

    synchronized public static void error(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.e(tag, message);
            pendingLogs.append(message);
            pendingLogs.append("\n");
            return;
        }
        AlivcLog.e(tag, message);
    }


    synchronized public static void info(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.i(tag, message);
            pendingLogs.append(message);
            pendingLogs.append("\n");
            return;
        }
        AlivcLog.i(tag, message);
    }


    synchronized public static void warn(String tag, String message) {
        if (!NativeLibraryLoader.loaded) {
            Log.w(tag, message);
            pendingLogs.append(message);
            pendingLogs.append("\n");
            return;
        }
        AlivcLog.w(tag, message);
    }
}
