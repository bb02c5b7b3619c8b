package com.chat.base.common;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tracks automatic and manual failover selection for H5 entry.
 */
public final class DreamH5FailoverState {
    private final Set<String> failed = new HashSet<>();
    private int generation;
    private int attempts;
    private boolean selecting;
    private boolean entered;

    /** Normalizes an https URL to "https://host:port", or returns "" for anything else. */
    public static String origin(String value) {
        try {
            final URI uri = new URI(value);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) return "";
            final int port = uri.getPort() == -1 ? 443 : uri.getPort();
            return "https://" + uri.getHost().toLowerCase(Locale.ROOT) + ":" + port;
        } catch (Exception ignored) {
            return "";
        }
    }

    /** Returns a 1-based token when one automatic failover attempt may start. */
    public int beginAutomatic(String primaryUrl, String backupUrl) {
        // At most two automatic attempts, none while one is running or after a successful entry; 0
        // means refused.
        if (entered || selecting || attempts >= 2) return 0;
        failed.add(origin(primaryUrl));
        failed.add(origin(backupUrl));
        attempts++;
        selecting = true;
        // Tokens start at 1, so 0 is never a valid token.
        return ++generation;
    }

    /** Starts a manual refresh, resetting exclusions and the automatic attempt count. */
    public int beginManual() {
        // Manual refresh is refused during a running selection, but clears the attempt limit and
        // exclusions.
        if (selecting) return 0;
        failed.clear();
        entered = false;
        attempts = 0;
        selecting = true;
        return ++generation;
    }

    /** Completes the selection if the token is still the current one. */
    public boolean finish(int token) {
        // A stale token from an invalidated or superseded selection is ignored.
        if (!selecting || token != generation) return false;
        selecting = false;
        return true;
    }

    public int automaticAttempts() {
        return attempts;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean hasEntered() {
        return entered;
    }

    public java.util.Set<String> exclusions() {
        return java.util.Collections.unmodifiableSet(new java.util.HashSet<>(failed));
    }

    /** Marks a successful H5 entry and invalidates any pending selection. */
    public void succeeded() {
        entered = true;
        selecting = false;
        // Bumping the generation makes any pending finish call with an older token fail.
        generation++;
    }

    /** Invalidates any selection that is still running. */
    public void invalidate() {
        selecting = false;
        generation++;
    }
}
