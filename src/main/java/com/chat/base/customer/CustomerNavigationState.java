/*
 * Tracks one WebView page load. start opens a pending load for a URL and bumps generation, and
 * finish, fail or timeout then close it, with URLs compared without their fragment. No method
 * clears dead or exited, so rendererGone and exit disable the WebView for good. exit also bumps
 * generation, so timers started earlier no longer match.
 */
package com.chat.base.customer;

public final class CustomerNavigationState {

    public static final long TIMEOUT_MS = 25_000L;

    private boolean pending;
    private boolean failed;
    private boolean dead;
    private boolean exited;
    private boolean recreateRequested;
    private int generation;
    private String activeUrl;

    public void start(String url) {
        if (!canUseWebView()) {
            return;
        }
        activeUrl = url;
        pending = true;
        failed = false;
        // Timers capture generation() right after start, and a later start or exit makes that
        // captured value stale.
        generation++;
    }

    public int generation() {
        return generation;
    }

    public boolean finish(String url) {
        if (!pending || !matches(url)) {
            return false;
        }
        pending = false;
        return true;
    }

    public boolean fail(String url) {
        // Unlike finish, this accepts a failure even when no load is pending, but only once until
        // the next start clears failed.
        if (!matches(url) || failed) {
            return false;
        }
        fail();
        return true;
    }

    public boolean timeout(int expectedGeneration, long elapsedMs) {
        // Example: with start at generation 3, timeout(3, 25000) fails the load; after another
        // start the same call sees generation 4 and returns false.
        if (!canUseWebView() || !pending || expectedGeneration != generation || elapsedMs < TIMEOUT_MS) {
            return false;
        }
        fail();
        return true;
    }

    public boolean matches(String url) {
        return canUseWebView()
                && activeUrl != null
                && url != null
                && documentUrl(activeUrl).equals(documentUrl(url));
    }

    private static String documentUrl(String url) {
        int fragment = url.indexOf('#');
        return fragment < 0 ? url : url.substring(0, fragment);
    }

    public void fail() {
        pending = false;
        failed = true;
    }

    public void exit() {
        exited = true;
        pending = false;
        generation++;
    }

    public void rendererGone() {
        dead = true;
        pending = false;
    }

    public boolean requestRecreate() {
        // Returns true at most once, and only after the renderer died and before exit.
        if (!dead || exited || recreateRequested) {
            return false;
        }
        recreateRequested = true;
        return true;
    }

    public boolean hasFailed() {
        return failed;
    }

    public boolean canUseWebView() {
        return !dead && !exited;
    }

    public String activeUrl() {
        return activeUrl;
    }
}
