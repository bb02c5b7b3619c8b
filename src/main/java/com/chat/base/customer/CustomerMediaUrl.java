/*
 * Recognizes links to chat files on HOST and rewrites them into one canonical https URL. owned is
 * the shared gate: it parses the string, refuses user info and foreign or unparsed authorities,
 * and accepts only a raw path of the v1/chat/files/<id> shape. normalize and fileId both go
 * through it, while resourceHost is a looser host extractor that skips the file rules.
 */
package com.chat.base.customer;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CustomerMediaUrl {

    public static final String HOST = "media.chat.example";

    /**
     * The leading slash and the "api/" prefix are both optional, so "v1/chat/files/<id>" and
     * "/api/v1/chat/files/<id>" both match; group 1 is the 8-4-4-4-12 hex id.
     */
    private static final Pattern FILE = Pattern.compile(
            "^/?(?:api/)?v1/chat/files/([0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12})$"
    );

    private static URI owned(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            URI uri = new URI(value);
            // java.net.URI leaves the host null when the authority cannot be read as a server,
            // such as a host with an underscore, and such input is rejected here.
            if (uri.getRawUserInfo() != null || uri.getRawAuthority() != null && uri.getHost() == null) {
                return null;
            }
            if (uri.isAbsolute()) {
                if (!"http".equalsIgnoreCase(uri.getScheme())
                        && !"https".equalsIgnoreCase(uri.getScheme())) {
                    return null;
                }
                String host = uri.getHost();
                if (!HOST.equalsIgnoreCase(host)
                        && !"localhost".equalsIgnoreCase(host)
                        && !"127.0.0.1".equals(host)) {
                    return null;
                }
            } else if (uri.getRawAuthority() != null) {
                return null;
            }
            return FILE.matcher(uri.getRawPath()).matches() ? uri : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String normalize(String value) {
        URI uri = owned(value);
        if (uri == null) {
            // Anything owned rejects, null included, is returned as it was given.
            return value;
        }
        return "https://" + HOST + "/api/v1/chat/files/" + fileId(value)
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
    }

    public static String fileId(String value) {
        URI uri = owned(value);
        if (uri == null) {
            return "";
        }
        Matcher matcher = FILE.matcher(uri.getRawPath());
        return matcher.matches() ? matcher.group(1) : "";
    }

    public static String resourceHost(String value) {
        try {
            URI uri = new URI(value);
            String host = uri.getHost();
            // A null value makes the URI constructor throw, which also ends as "".
            return uri.getRawUserInfo() == null && host != null && host.matches("[A-Za-z0-9.-]{1,100}")
                    ? host.toLowerCase(java.util.Locale.ROOT)
                    : "";
        } catch (Exception ignored) {
            return "";
        }
    }
}
