/*
 * Loads the SDK's native library at most once per process. After a successful load it replays the
 * log settings and messages that AlivcLogger buffered while the library was absent. The static
 * loaded flag is shared with AlivcLogger, which checks it on every call to choose between Android
 * logging and native logging.
 */
package com.alivc.rtc.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alivc.rtc.log.AlivcLogger;
import com.alivc.rtc.log.LogTracer;
import com.aliyun.common.AlivcNativeLoader;

import org.webrtc.ali.j;

public class NativeLibraryLoader {
    private final static String TAG = "AbstractNativeLoader";
    public static boolean loaded;
    private static final LogTracer tracer =  new LogTracer(TAG);

    private static void saveLogSettings(final Context context) {
        tracer.beginTrace("loadSuccessSave");
        // The runnable replays the context, the environment, the directory (only if one was
        // stored), the level and the upload flag, then writes the buffered messages as one info
        // entry.
        j.a(new Runnable() {
            @Override
            public void run() {
                AlivcLogger.setAppContext(context);
                AlivcLogger.setLogEnv(AlivcLogger.logEnv);
                if (!TextUtils.isEmpty(AlivcLogger.logDirPath)) {
                    AlivcLogger.setLogDirPath(AlivcLogger.logDirPath);
                }
                AlivcLogger.changeLogLevel(AlivcLogger.logLevel);
                AlivcLogger.enableUpload(AlivcLogger.uploadEnabled);
                AlivcLogger.info(TAG, AlivcLogger.pendingLogs.toString());
            }
        });
        tracer.endTrace();
    }

    public static boolean load(Context context, String soFileName) {
        if (loaded) {
            return true;
        }
        // loaded is set before saveLogSettings runs, so the AlivcLogger calls inside the replay
        // pass their own loaded checks and reach native logging.
        loaded = loadLibraryWithContext(context.getApplicationContext(), "all_in_one");
        if (loaded) {
            saveLogSettings(context.getApplicationContext());
            return true;
        }
        return false;
    }

    private static boolean loadInternalLibrary(String targetLibraryName) {
        boolean loadSuccess = false;
        tracer.beginTrace("loadInternalLibrary");
        loadSuccess = AlivcNativeLoader.loadLibrary(targetLibraryName);
        tracer.endTrace();

        if (loadSuccess) {
            Log.d(TAG, "[loadLocalLibrary]Load Internal System.loadLibrary success. ");
        } else {
            Log.e(TAG, "[loadLocalLibrary]Load Internal System.loadLibrary failed. ");
        }
        return loadSuccess;
    }

    private static boolean loadLibraryWithContext(Context context, String libraryName) {
        return loadInternalLibrary(libraryName) ? true : false;
    }
}
