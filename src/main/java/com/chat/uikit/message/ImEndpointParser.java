/*
 * Splits a host:port string at its last colon and removes square brackets around the host. It
 * returns null for a missing or empty part or for a port outside 1 to 65535.
 */
package com.chat.uikit.message;

final class ImEndpointParser {
    static final class Endpoint {
        final String host;
        final String port;
        Endpoint(String host, String port) {
            this.host = host;
            this.port = port;
        }
    }

    private ImEndpointParser() {
    }

    static Endpoint parse(String endpoint) {
        if (endpoint == null) return null;
        String value = endpoint.trim();
        // Splitting at the last colon lets "[::1]:5100" give the host "::1". A bare IPv6 address
        // without brackets is split at its final colon instead.
        int marker = value.lastIndexOf(':');
        if (marker <= 0 || marker == value.length() - 1) return null;
        String host = value.substring(0, marker).trim();
        String portText = value.substring(marker + 1).trim();
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        if (host.isEmpty()) return null;
        try {
            int port = Integer.parseInt(portText);
            if (port < 1 || port > 65535) return null;
        } catch (NumberFormatException ignored) {
            return null;
        }
        // Keep the port text exactly as written (e.g. leading zeros in "08088").
        return new Endpoint(host, portText);
    }
}
