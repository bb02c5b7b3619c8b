package com.chat.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.chat.base.R;

/**
 * The server addresses. Each comes from a setting: the system property (chat.api.url, chat.web.url,
 * chat.rtc.url) where it is set, else the string resource (api_base_url, web_base_url, rtc_url).
 */
public class WKApiConfig {
    public static String baseUrl = "";
    public static String baseWebUrl = "";
    public static String rtcUrl = "";

    public static void init(Context context) {
        // The system property wins over the resource. The values are read only here, so a later
        // change needs init again.
        baseUrl = System.getProperty("chat.api.url", context.getString(R.string.api_base_url));
        baseWebUrl = System.getProperty("chat.web.url", context.getString(R.string.web_base_url));
        rtcUrl = System.getProperty("chat.rtc.url", context.getString(R.string.rtc_url));
    }

    /** A path that the server gave is shown from the API server; a full URL stays as it is. */
    public static String getShowUrl(String url) {
        // Null or empty gives an empty string. Values starting with a scheme or with / are kept
        // and not joined.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("/")) {
            return url == null ? "" : url;
        }
        // A plain join, so baseUrl must end with /. For example, a base ending in v1/ with
        // "users/7/avatar" gives ".../v1/users/7/avatar". Before init the result stays relative.
        return baseUrl + url;
    }

    public static String getAvatarUrl(String uid) {
        return baseUrl + "users/" + uid + "/avatar";
    }

    public static String getGroupUrl(String groupNo) {
        return baseUrl + "groups/" + groupNo + "/avatar";
    }
}
