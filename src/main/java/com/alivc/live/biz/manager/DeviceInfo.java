/*
 * Gathers device, OS and app identifiers into one string map held by the enum singleton. The first
 * collect call with a non-null Context fills the map, and getInfo hands out that same map.
 */
package com.alivc.live.biz.manager;

import android.content.Context;
import android.os.Build;

import com.alivc.live.biz.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 设备 信息收集类
 */
public enum  DeviceInfo {
    INSTANCE;

    private final HashMap<String, String> info = new HashMap<>();
    /**
     * A random UUID created once when the class initializes, so it stays fixed for the life of the
     * process and differs on each launch.
     */
    private static final String uniqueId = UUID.randomUUID().toString();

    /**
     * Returns the live map itself, which stays empty until collect succeeds.
     */
    public HashMap<String, String> getInfo() {
        return info;
    }

    public void collect(Context context) {
        if (context == null) {
            return;
        }

        // A successful collect leaves the map non-empty, so later calls keep the first values.
        if (!info.isEmpty()) {
            return;
        }

        info.put("unique_id",uniqueId);
        info.put("device_id", DeviceInfoUtils.getDeviceId(context));
        info.put("app_id", DeviceInfoUtils.getAppId(context));
        info.put("app_n", DeviceInfoUtils.getAppName(context));
        info.put("app_v", buildAppVersion(context));
        info.put("osn", "Android");
        info.put("osv", Build.VERSION.RELEASE);
        info.put("brand", Build.BRAND);
        info.put("den", Build.MODEL);
        info.put("envir", DeviceInfoUtils.getEnvironment(context));
    }

    private static String buildAppVersion(Context context) {
        // Joins the version name and code with a comma, for example "2.1.0,21".
        return DeviceInfoUtils.getVersionName(context) + "," + DeviceInfoUtils.getVersionCode(context);
    }


}
