package com.chat.base.net;

import com.chat.base.config.WKApiConfig;

import okhttp3.HttpUrl;

/**
 * Which media hosts the app trusts: the API server's own origin, and the media CDN hosts named by
 * the setting chat.media.cdn (comma-separated host names, https only; none by default).
 */
public final class MediaCdnPolicy {
    private MediaCdnPolicy() {
    }

    /**
     * Only an https URL whose host equals a listed host passes. Case and blank entries are
     * ignored, and port and path are not checked.
     */
    public static boolean allowedCdn(HttpUrl url) {
        if (url == null || !url.isHttps()) return false;
        for (String host : System.getProperty("chat.media.cdn", "").split(",")) {
            if (!host.trim().isEmpty() && host.trim().equalsIgnoreCase(url.host())) return true;
        }
        return false;
    }

    /** Same scheme, host and port as WKApiConfig.baseUrl. */
    public static boolean apiOrigin(HttpUrl url) {
        HttpUrl api = HttpUrl.parse(WKApiConfig.baseUrl);
        return url != null && api != null && api.scheme().equals(url.scheme())
                && api.host().equalsIgnoreCase(url.host()) && api.port() == url.port();
    }
}
