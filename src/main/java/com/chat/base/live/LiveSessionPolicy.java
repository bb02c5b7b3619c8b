/*
 * Holds static checks for live session origins and grants, plus a guard that allows one session
 * and uses a generation counter to mark stale work. origin reduces a URL to scheme, host and
 * non-default port, and sameOrigin compares two such results. validGrant checks a grant against
 * its request, the room and live ids and the lease.
 */
package com.chat.base.live;

import java.net.URI;
import java.util.Locale;

public final class LiveSessionPolicy {
    private String session;
    private long generation;

    public static String origin(String value, boolean localHttpAllowed) {
        try {
            URI uri = new URI(value);
            // Returns null for user info, a missing host, any scheme other than https, a bad port
            // or any parse error, such as a missing scheme. Plain http is allowed only for the
            // listed loopback hosts, and only when localHttpAllowed is set. Scheme and host are
            // lowercased, and a port equal to the scheme's default is dropped.
            if (uri.getUserInfo() != null || uri.getHost() == null) return null;
            String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
            String host = uri.getHost().toLowerCase(Locale.ROOT);
            boolean localHttp = localHttpAllowed && "http".equals(scheme)
                    && ("localhost".equals(host) || "127.0.0.1".equals(host)
                    || "10.0.2.2".equals(host) || "[::1]".equals(host));
            if (!"https".equals(scheme) && !localHttp) return null;
            int port = uri.getPort();
            int defaultPort = "https".equals(scheme) ? 443 : 80;
            if (port == 0 || port > 65535) return null;
            return scheme + "://" + host + (port < 0 || port == defaultPort ? "" : ":" + port);
        } catch (Exception error) {
            return null;
        }
    }

    public static boolean sameOrigin(String left, String right, boolean localHttpAllowed) {
        String leftOrigin = origin(left, localHttpAllowed), rightOrigin = origin(right, localHttpAllowed);
        // Two values that both fail to parse are not the same origin.
        return leftOrigin != null && leftOrigin.equals(rightOrigin);
    }

    public static boolean validGrant(String granted, String requested, String roomId, String liveId,
            long leaseExpiresAt, long now) {
        return granted != null && granted.equals(requested)
                && roomId != null && roomId.matches("[A-Za-z0-9_-]{1,64}")
                && liveId != null && liveId.matches("[A-Za-z0-9_-]{1,64}")
                && leaseExpiresAt > now && leaseExpiresAt - now <= 180000L;
    }

    public long begin(String value) {
        if (session != null) throw new IllegalStateException("LIVE_BUSY");
        session = value;
        // Both begin and stop advance the generation, so a value from an earlier session never
        // passes current again.
        return ++generation;
    }

    public boolean current(long value) {
        return session != null && value == generation;
    }

    public void stop() {
        session = null;
        ++generation;
    }
}
