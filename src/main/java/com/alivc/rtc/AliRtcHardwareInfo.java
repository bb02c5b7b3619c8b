/*
 * Answers requests for device and platform details with strings, numbers or JSON text, mostly
 * through static methods. These static methods read the engine context and orientation held in
 * AliRtcEngineImpl, plus measurements from EngineMonitor. The one instance holds the EngineMonitor
 * only weakly. Once that monitor is collected, the two instance callbacks do nothing; otherwise
 * each passes its handle to setNativeCallback. OnShowDebugInfoJNI parses debug JSON bytes and
 * hands the display step to j.b as a Runnable.
 */
package com.alivc.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.webrtc.ali.j;

import com.alivc.rtc.internal.DebugInfo;
import com.alivc.rtc.log.AlivcLogger;

public class AliRtcHardwareInfo {
    private static final String TAG = "AliRtcEventDelegate";
    /**
     * Weak, so this object does not keep the monitor alive.
     */
    private final WeakReference<EngineMonitor> mDeviceMonitor;

    public AliRtcHardwareInfo(EngineMonitor deviceMonitor) {
        mDeviceMonitor = new WeakReference<>(deviceMonitor);
    }

    public native void nativeCreateHardWareInfo();
    public native void nativeDestroyHardWareInfo();

    public static String OnCollectPlatformProfile(boolean isHardwareEncoderBlockList) {
        // The result comes only from buildOsInfo on the engine context; the flag argument does not
        // affect it.
        return EngineMonitor.buildOsInfo(AliRtcEngineImpl.mContext);
    }

    public static String OnFetchAudioDeviceInfo() {
        // The result is always the text {"AudioPortType":0}; the catch exists because putOpt
        // declares JSONException.
        JSONObject jsonObject = new JSONObject();
        try {
            //暂时默认为0
            jsonObject.putOpt("AudioPortType", 0);
            AlivcLogger.info(TAG, "[JNI][CallBack]onFetchAudioDeviceInfo,CurrentPort type: 0");
        } catch (Exception e) {
            AlivcLogger.info(TAG, "onFetchAudioDeviceInfo:");
        }
        return jsonObject.toString();
    }

    public static String OnFetchChipsetInfo() {
        return Build.HARDWARE;
    }

    public static int OnFetchDeviceOrientation() {
        return AliRtcEngineImpl.mOrientation;
    }

    /**
     * False when there is no engine context; otherwise true only if WRITE_EXTERNAL_STORAGE is
     * granted to this process's pid and uid.
     */
    public static boolean OnFetchFileWritePermissionInfoJNI() {
        AlivcLogger.info(TAG, "[API][End][Callback]OnFetchFileWritePermissionInfoJNI");
        Context context = AliRtcEngineImpl.mContext;
        if (context == null) {
            return false;
        }

        int perm = context.getApplicationContext().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
        boolean result = perm == PackageManager.PERMISSION_GRANTED;
        return result;
    }

    public static String OnFetchPerformanceInfo() {
        JSONObject perfInfoArray = new JSONObject();
        try {
            // Without a context the result is "", whereas an exception partway through returns the
            // JSON built so far.
            if (AliRtcEngineImpl.mContext == null) {
                return "";
            }

            float cpuUsage = EngineMonitor.getCpuUsage();
            float cpuSysUsage = EngineMonitor.getCpuLoad();
            long availableMem = EngineMonitor.getAvailableMemory();
            long totalMem = EngineMonitor.getTotalMemory();
            long jvmTotalMem = EngineMonitor.getProcessMemory();

            // All values are stored as strings; the key-to-source mapping is fixed here: mem_usage
            // from getAvailableMemory, system_mem_usage from getTotalMemory, system_total_mem from
            // getProcessMemory.
            perfInfoArray.putOpt("cpu_usage", String.valueOf(cpuUsage));
            perfInfoArray.putOpt("system_cpu_usage", String.valueOf(cpuSysUsage));
            perfInfoArray.putOpt("mem_usage", String.valueOf(availableMem));
            perfInfoArray.putOpt("system_mem_usage", String.valueOf(totalMem));
            perfInfoArray.putOpt("system_total_mem", String.valueOf(jvmTotalMem));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return perfInfoArray.toString();
    }

    /**
     * Returns the current Wi-Fi RSSI in dBm, or -1 when there is no context or getConnectionInfo
     * returns null.
     */
    public static int OnGetNetWorkRSSIJNI() {
        Context context = AliRtcEngineImpl.mContext;
        if (context == null) return -1;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo != null ? wifiInfo.getRssi() : -1;
    }

    public static void OnShowDebugInfoJNI(int ipmode, byte[] jsondata) {
        // Parsing happens on the calling thread, so only the display call is deferred into the
        // Runnable.
        final DebugInfo myInfo = new DebugInfo();
        myInfo.parse(jsondata);
        j.b(new Runnable() {
            @Override
            public void run() {
                DisplayViewManager.showDebugInfo(AliRtcEngineImpl.mContext, ipmode, myInfo);
            }
        });
    }

    /**
     * Does nothing if the monitor has been collected; otherwise it forwards the handle.
     */
    public void OnAliEngineDeviceMonitorInit(long handle) {
        EngineMonitor monitor = mDeviceMonitor.get();
        if (monitor == null) {
            return;
        }
        AlivcLogger.info( "OnAliEngineDeviceMonitor", "OnAliEngineDeviceMonitor,connectmonitorHandlerionType:" + handle);
        monitor.setNativeCallback(handle);
    }

    /**
     * Forwards the handle to setNativeCallback just like init, whatever its value.
     */
    public void OnAliEngineDeviceMonitorUnInit(long handle) {
        EngineMonitor monitor = mDeviceMonitor.get();
        if (monitor == null) {
            return;
        }
        monitor.setNativeCallback(handle);
    }
}
