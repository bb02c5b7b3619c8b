/*
 * Watches device and app state for one RTC engine and passes changes to that engine and its native
 * layer. start2 keeps the engine weakly and then launches a setup thread. For the main monitor,
 * that thread turns on app foreground/background tracking, CPU and memory sampling, orientation
 * listeners and the shared network receiver; for every monitor it refreshes the view orientation
 * and registers a network observer. stop waits briefly for that setup, then undoes it in the same
 * split. App-state and network events reach native code only while a nonzero callback handle, set
 * through setNativeCallback, is held under nativeCallbackLock.
 */
package com.alivc.rtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.OrientationEventListener;

import com.alivc.rtc.log.AlivcLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class EngineMonitor
{
    private static final String MONITOR_TAG = "b";

    /**
     * Cached device-info JSON shared by all instances; stays empty until a build succeeds, so the
     * empty string means "not built yet".
     */
    private static String osInfoCache = "";

    /**
     * Held weakly so the monitor does not keep the engine alive; every listener re-reads it and
     * does nothing once it is cleared.
     */
    private WeakReference<AliRtcEngineImpl> engineRef;
    /**
     * Engine handle used for the app-state and sampling-interval native calls, separate from the
     * nativeCallback handle used for reports.
     */
    private long nativeEngine;
    /**
     * Only a main monitor creates and tears down the process-wide monitors; other monitors just
     * refresh orientation and observe the network.
     */
    private boolean isMainMonitor = false;

    private AppFrontBackHelper appFrontBackHelper;

    private final Object nativeCallbackLock = new Object();
    /**
     * Zero means no native target; it is written and read under nativeCallbackLock so a report
     * never goes to a handle that is being replaced.
     */
    private volatile long nativeCallback = 0;

    /**
     * Static, so one CPU monitor and one system monitor serve every EngineMonitor; each has its
     * own lock, which the static getters also take.
     */
    private static DeviceMonitor cpuMonitor = null;
    private static final Object cpuMonitorLock = new Object();
    private static org.webrtc.utils.b sysMonitor = null;
    private static final Object sysMonitorLock = new Object();

    private BroadcastReceiver orientationReceiver;
    private OrientationEventListener orientationListener;
    /**
     * Serializes start2 and stop so the started flag and setupThread change together.
     */
    private final ReentrantLock monitorLock = new ReentrantLock();
    private volatile boolean started = false;
    /**
     * Read once by the setup thread, so it must be set before start2; changing it later has no
     * effect until the next start.
     */
    private boolean orientationEventEnabled = false;
    private Thread setupThread;
    /**
     * Zero means no observer is registered; NetworkMonitor hands out ids starting from 1, so zero
     * is never a real id.
     */
    private long networkCallbackId = 0;

    public EngineMonitor()
    {
        AlivcLogger.debug(MONITOR_TAG, "Create");
    }

    /**
     * Builds the device-info JSON once and caches it. The first check skips the lock once the
     * cache is filled; the second check inside the lock stops two threads from both building it.
     * Any exception is logged and returns "" without caching, so the next call tries again.
     */
    static String buildOsInfo(Context context)
    {
        try {
            if (!osInfoCache.isEmpty()) {
                return osInfoCache;
            }

            synchronized (EngineMonitor.class) {
                if (!osInfoCache.isEmpty()) {
                    return osInfoCache;
                }

                JSONObject jobj = new JSONObject();
                jobj.putOpt("os_name", "android");
                jobj.putOpt("os_sdk", Build.VERSION.SDK_INT);
                jobj.putOpt("os_version", Build.VERSION.RELEASE);
                jobj.putOpt("os_cpuabi", Build.CPU_ABI);
                jobj.putOpt("devicename", Build.MODEL);
                jobj.putOpt("brand", Build.BRAND);
                jobj.putOpt("platform", Build.HARDWARE);
                jobj.putOpt("access", DeviceInfo.getNetworkAccessType(context.getApplicationContext()));
                jobj.putOpt("carrier", DeviceInfo.getCarrierName(context));
                jobj.putOpt("cpu_type", DeviceInfo.getCpuType());
                jobj.putOpt("udid", "ffffffffffffffffffffffff");
                // Joins width and height with an "x"; for example, 1080 and 2340 give "1080x2340".
                jobj.putOpt("screen_resolution", "" + DeviceInfo.getScreenWidth(context) + "x" + DeviceInfo.getScreenHeight(context));
                jobj.putOpt("physical_memory", String.valueOf(DeviceInfo.getPhysicalMemory(context)));
                String osInfo = jobj.toString();
                if (osInfo.isEmpty()) {
                    return "";
                }
                osInfoCache = osInfo;
                return osInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlivcLogger.error(MONITOR_TAG, "GetOSInfoError: " + e);
        }

        return "";
    }

    /**
     * The context must be an Application, because both branches cast it. Disabling when no helper
     * exists does nothing.
     */
    private void switchAppStateMonitor(Context context, boolean enable) {
        AlivcLogger.debug(MONITOR_TAG, "switchAppStateMonitor: " + enable);
        if (enable) {
            appFrontBackHelper = new AppFrontBackHelper();
            appFrontBackHelper.bindApplication((Application) context, new AppFrontBackHelper.OnAppStatusListener() {
                @Override
                public void onFront() {
                    AlivcLogger.info(MONITOR_TAG, "applicationWillBecomeActive ==");
                    AliRtcEngineImpl engine = engineRef.get();
                    // The native app-state call needs both this static check and a live engine.
                    // The background report after it runs either way and is gated only by the
                    // callback handle.
                    if (org.webrtc.utils.a.b() && null != engine) {
                        engine.nativeApplicationWillBecomeActive(nativeEngine);
                    }
                    reportAppBackgroundState(false);
                }

                @Override
                public void onBack() {
                    AlivcLogger.info(MONITOR_TAG, "applicationWillResignActive ==");
                    AliRtcEngineImpl engine = engineRef.get();
                    if (org.webrtc.utils.a.b() && null != engine) {
                        engine.nativeApplicationWillResignActive(nativeEngine);
                    }
                    reportAppBackgroundState(true);
                }
            });
        } else if (appFrontBackHelper != null) {
            appFrontBackHelper.unBindApplication((Application) context);
            appFrontBackHelper = null;
        }
    }

    /**
     * Sends the foreground or background flag to native code only when a callback handle is set
     * and the engine is still alive.
     */
    private void reportAppBackgroundState(boolean isBackground) {
        synchronized (nativeCallbackLock) {
            AliRtcEngineImpl engine = engineRef.get();
            if (nativeCallback != 0 && engine != null) {
                engine.nativeReportAppBackgroundState(nativeCallback, isBackground);
            }
        }
    }

    /**
     * Returns 0.0f while no shared CPU monitor exists, for example before any main monitor has
     * started or after one has stopped.
     */
    public static float getCpuUsage() {
        synchronized (cpuMonitorLock) {
            if (cpuMonitor == null) {
                return 0.0f;
            }
            return cpuMonitor.getTotalCpuRatio();
        }
    }

    public static  float getCpuLoad() {
        synchronized (cpuMonitorLock) {
            if (cpuMonitor == null) {
                return 0.0f;
            }
            return cpuMonitor.getProcessCpuRatio();
        }
    }

    /**
     * Returns 0 while the shared system monitor is absent; otherwise it returns that monitor's
     * value.
     */
    public static long getTotalMemory() {
        synchronized (sysMonitorLock) {
            if (sysMonitor == null) {
                return 0;
            }
            return sysMonitor.b();
        }
    }

    public static long getAvailableMemory() {
        synchronized (sysMonitorLock) {
            if (sysMonitor == null) {
                return 0;
            }
            return sysMonitor.a();
        }
    }

    public static long getProcessMemory() {
        synchronized (sysMonitorLock) {
            if (sysMonitor == null) {
                return 0;
            }
            return sysMonitor.c();
        }
    }

    /**
     * Asks the engine for the sampling interval; if the engine is gone, the interval stays 0. Each
     * shared monitor is created only when absent, so a later main monitor reuses the existing ones
     * and the first interval. Disabling releases both and clears them for every instance.
     */
    private void switchCpuAndMemoryMonitor(Context context, boolean enable) {
        AlivcLogger.debug(MONITOR_TAG, "switchCpuAndMemoryMonitor: " + enable);
        if (enable) {
            int interval = 0;

            AliRtcEngineImpl engine = engineRef.get();
            if (engine != null) {
                interval = engine.nativeGetCpuAndMemInterval(nativeEngine);
            }

            AlivcLogger.info(MONITOR_TAG, "begin cpu & memory monitor with interval = " + interval);

            // A negative interval, such as -1, creates neither monitor and returns without logging
            // the end message.
            if (interval < 0)
                return;
            synchronized (cpuMonitorLock) {
                if (cpuMonitor == null) {
                    cpuMonitor = new DeviceMonitor();
                    cpuMonitor.initMonitor(context, interval);
                }
            }
            synchronized (sysMonitorLock) {
                if (sysMonitor == null) {
                    sysMonitor = new org.webrtc.utils.b(context);
                    sysMonitor.b(interval);
                }
            }
            AlivcLogger.info(MONITOR_TAG, "end cpu & memory monitor with interval = " + interval);
        } else {
            synchronized (cpuMonitorLock) {
                if (cpuMonitor != null) {
                    cpuMonitor.release();
                    cpuMonitor = null;
                }
            }
            synchronized (sysMonitorLock) {
                if (sysMonitor != null) {
                    sysMonitor.f();
                    sysMonitor = null;
                }
            }
        }
    }

    private void switchOrientationBroadcastMonitor(Context context, boolean enable) {
        AlivcLogger.debug(MONITOR_TAG, "switchOrientationBroadcastMonitor: " + enable);
        if (enable) {
            // Makes enabling idempotent; without this guard a second receiver would be registered
            // and the first could never be unregistered.
            if (orientationReceiver != null) {
                return;
            }
            orientationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    AliRtcEngineImpl engine = engineRef.get();
                    if (action != null &&
                            action.equals("android.intent.action.CONFIGURATION_CHANGED") &&
                            engine != null) {
                        AlivcLogger.debug(MONITOR_TAG,
                                "BroadcastReceiver.onReceive");
                        // Configuration changes refresh the view orientation with false, while
                        // setup uses true.
                        engine.updateViewOrientation(false);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            context.registerReceiver(orientationReceiver, filter);
            AlivcLogger.info(MONITOR_TAG, "registerBroadcaster done!");
        } else {
            if (orientationReceiver == null) {
                return;
            }
            context.unregisterReceiver(orientationReceiver);
            orientationReceiver = null;
            AlivcLogger.info(MONITOR_TAG, "unregisterBroadcaster done!");
        }
    }

    /**
     * Creates the listener once, then enables it only if the device can detect orientation. If it
     * cannot, the listener stays created but disabled, and a later disable still clears it.
     */
    private void switchOrientationEventMonitor(Context context, boolean enable) {
        AlivcLogger.debug(MONITOR_TAG, "switchOrientationEventMonitor: " + enable);
        if (enable) {
            if (orientationListener == null) {
                orientationListener = new OrientationEventListener(context, 2) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        AliRtcEngineImpl engine = engineRef.get();
                        // Skips ORIENTATION_UNKNOWN (-1) and acts only within 20 degrees
                        // (exclusive) of 0, 90, 180 or 270. For example, 350 and 100 trigger a
                        // refresh, while 45 and 110 are ignored, which keeps tilts between
                        // positions from causing refreshes.
                        if (orientation != -1 &&
                                engine != null &&
                                (orientation > 340 || orientation < 20 ||
                                        (orientation > 70 && orientation < 110) ||
                                        (orientation > 160 && orientation < 200) ||
                                        (orientation > 250 && orientation < 290)
                                )) {
                            AlivcLogger.debug(MONITOR_TAG, "onOrientationChanged: " + orientation);
                            engine.updateViewOrientation(false);
                        }
                    }
                };
            }
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                AlivcLogger.warn(MONITOR_TAG, "[v]Can't Detect Orientation");
            }
        } else {
            if (orientationListener != null) {
                orientationListener.disable();
                AlivcLogger.info(MONITOR_TAG, "[v]enableOrientation disable");
                orientationListener = null;
            }
        }
    }

    private void switchNetworkMonitor(Context context, boolean enable) {
        AlivcLogger.debug(MONITOR_TAG, "switchNetworkMonitor: " + enable);
        if (enable) {
            // Starts and stops the process-wide singleton; its own started flag makes repeated
            // calls harmless.
            NetworkMonitor.getInstance().start(context);
        } else {
            NetworkMonitor.getInstance().stop(context);
        }
    }

    /**
     * Registers at most one observer per monitor. It runs for non-main monitors too, but those
     * receive events only while a main monitor has the shared receiver running.
     */
    private void registerNetworkCallback() {
        AlivcLogger.debug(MONITOR_TAG, "registerNetworkCallback");
        if (networkCallbackId != 0) {
            return;
        }

        networkCallbackId = NetworkMonitor.getInstance().addObserver(new NetworkMonitor.NetworkObserver() {
            @Override
            public void onNetworkTypeChanged(NetworkInfo networkInfo, NetworkMonitor.NetworkType networkType) {
                AlivcLogger.info(MONITOR_TAG, "onNetworkTypeChanged :" + networkType);
                synchronized (nativeCallbackLock) {
                    AliRtcEngineImpl engine = engineRef.get();
                    if (nativeCallback != 0 && engine != null) {
                        // NONE, BLUETOOTH and UNKNOWN_CELLULAR are not forwarded; any other type
                        // is sent as its ordinal, so WIFI arrives as 2.
                        if (networkType.ordinal() != NetworkMonitor.NetworkType.NetworkType_UNKNOWN_CELLULAR.ordinal() &&
                                networkType.ordinal() != NetworkMonitor.NetworkType.NetworkType_BLUETOOTH.ordinal() &&
                                networkType.ordinal() != NetworkMonitor.NetworkType.NetworkType_NONE.ordinal()) {
                            int type = networkType.ordinal();
                            engine.nativeSetCurrentNetworkType(nativeCallback, type);
                        }
                    }
                }
            }

            @Override
            public void onNetworkAvailableChanged(NetworkInfo networkInfo, boolean available) {
                AlivcLogger.info(MONITOR_TAG, "onNetworkAvailableChanged: " + available);
                synchronized (nativeCallbackLock) {
                    AliRtcEngineImpl engine = engineRef.get();
                    if (nativeCallback != 0 && engine != null) {
                        // Availability is inverted into a status code: true sends 0 and false
                        // sends 1.
                        engine.nativeSetCurrentNetworkStatus(nativeCallback, available ? 0 : 1);
                    }
                }
            }
        });
    }

    private void unregisterNetworkCallback() {
        AlivcLogger.debug(MONITOR_TAG, "unregisterNetworkCallback");
        if (networkCallbackId != 0) {
            NetworkMonitor.getInstance().removeObserver(networkCallbackId);
            networkCallbackId = 0;
        }
    }

    /**
     * Passing 0 stops all app-state and network reports; the lock makes the swap wait for any
     * report in progress.
     */
    public void setNativeCallback(long callback) {
        AlivcLogger.debug(MONITOR_TAG, "SetNativeCB: " + callback);
        synchronized (nativeCallbackLock) {
            nativeCallback = callback;
        }
    }

    /**
     * Ignored while already started. started is set on the calling thread right after the setup
     * thread launches, so setup is still running when this returns. The lambda holds the engine
     * strongly until setup finishes.
     */
    public void start2(AliRtcEngineImpl engine, long nativeEngine, boolean isMainMonitor)
    {
        AlivcLogger.info(MONITOR_TAG, "start with nativeEngine: " + nativeEngine + ", isMainMonitor: " + isMainMonitor);
        monitorLock.lock();
        try {
            if (started) {
                return; //do nothing
            }
            this.isMainMonitor = isMainMonitor;
            engineRef = new WeakReference<>(engine);
            this.nativeEngine = nativeEngine;
            setupThread = new Thread(() -> {
                Context context = org.webrtc.ali.b.a();
                if (this.isMainMonitor) {
                    switchAppStateMonitor(context, true);
                    switchCpuAndMemoryMonitor(context, true);
                    switchOrientationEventMonitor(context, orientationEventEnabled);
                    switchOrientationBroadcastMonitor(context, true);
                    switchNetworkMonitor(context, true);
                }
                engine.updateViewOrientation(true);
                registerNetworkCallback();
            }, "App-MonitorSetup");
            setupThread.start();
            started = true;
        } finally {
            monitorLock.unlock();
        }
    }

    public void setEnabledOrientationEventMonitor(boolean enabled) {
        AlivcLogger.debug(MONITOR_TAG, "setEnabledOrientationEventMonitor: " + enabled);
        orientationEventEnabled = enabled;
    }

    public void stop()
    {
        // Logged before the lock is taken, so it can show values a concurrent start2 is still
        // writing.
        AlivcLogger.info(MONITOR_TAG, "stop with nativeEngine: " + nativeEngine  + ", isMainMonitor: " + isMainMonitor);

        monitorLock.lock();
        try {
            if (!started) {
                return;
            }
            Context context = org.webrtc.ali.b.a();

            // Waits at most 2000 ms for setup, so teardown does not normally overlap listeners
            // that are still being created.
            if (setupThread.isAlive()) {
                try {
                    setupThread.join(2000);
                } catch (InterruptedException e)  {
                    AlivcLogger.error(MONITOR_TAG, "wait device monitor setup finish error: " + e);
                }
            }
            setupThread = null;

            // Mirrors setup: only a main monitor turns off the shared monitors, while every
            // monitor removes its own observer.
            if (isMainMonitor) {
                switchAppStateMonitor(context, false);
                switchCpuAndMemoryMonitor(context, false);
                switchOrientationEventMonitor(context, false);
                switchOrientationBroadcastMonitor(context, false);
                switchNetworkMonitor(context, false);
            }
            unregisterNetworkCallback();
            started = false;
        } finally {
            monitorLock.unlock();
        }
    }

}
