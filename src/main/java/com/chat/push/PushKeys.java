/*
 * Loads vendor push credentials from the app's manifest meta-data into static fields that the push
 * registration code reads, such as honorAppID. load first resets every field to empty. As a
 * result, missing meta-data, a package mismatch or an unknown package leaves all keys empty rather
 * than stale. The values only reflect the most recent load call.
 */
package com.chat.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class PushKeys {

    public static String huaweiAPPID = "";
    public static String honorAppID = "";
    public static String xiaoMiAppID = "";
    public static String xiaoMiAppKey = "";
    public static String vivoAppID = "";
    public static String vivoAppKey = "";
    public static String oppoAppKey = "";
    public static String oppoAppSecret = "";

    private PushKeys() {
    }

    public static void load(Context context) {
        huaweiAPPID = honorAppID = xiaoMiAppID = xiaoMiAppKey = "";
        vivoAppKey = vivoAppID = oppoAppSecret = oppoAppKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            Bundle metaData = appInfo.metaData;
            // The meta-data must name this exact package under zh.push.package; otherwise no
            // credential is loaded.
            if (metaData == null || !context.getPackageName().equals(metaData.getString("zh.push.package"))) return;
            honorAppID = value(metaData, "com.hihonor.push.app_id");
            huaweiAPPID = value(metaData, "zh.push.huawei.appId");
            xiaoMiAppID = value(metaData, "zh.push.xiaomi.appId");
            xiaoMiAppKey = value(metaData, "zh.push.xiaomi.appKey");
            oppoAppKey = value(metaData, "zh.push.oppo.appKey");
            oppoAppSecret = value(metaData, "zh.push.oppo.appSecret");
            vivoAppID = value(metaData, "zh.push.vivo.appId");
            vivoAppKey = value(metaData, "zh.push.vivo.appKey");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    // Meta-data values may carry a "value=" prefix; strip it.
    private static String value(Bundle metaData, String key) {
        // Non-string values such as numeric IDs go through toString and missing keys give ""; for
        // example "value=12345" becomes "12345".
        Object value = metaData.get(key);
        return value == null ? "" : value.toString().replaceFirst("^value=", "");
    }
}
