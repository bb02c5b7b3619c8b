/*
 * Holds the ad identifiers and decides which page URLs may request ads: https only, no user info,
 * default or 443 port, one of two fixed hosts.
 */
package com.chat.base.ads;

import java.net.URI;

public final class TheaterAdPolicy {
    public static final String PLACEMENT_ID = "YOUR_GDT_PLACEMENT_ID";
    public static final String APP_ID = "YOUR_GDT_APP_ID";

    private TheaterAdPolicy() {
    }

    public static boolean trusted(String value) {
        try {
            final URI uri = new URI(value);
            // A null or unparseable value throws inside the try and yields false.
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getUserInfo() == null
                    && (uri.getPort() == -1 || uri.getPort() == 443)
                    && ("h5.theater.example".equalsIgnoreCase(uri.getHost()) || "dj.theater.example".equalsIgnoreCase(uri.getHost()));
        } catch (Exception ignored) {
            return false;
        }
    }
}
