/*
 * Logs probe failures as short warnings, throttled to one line per 30 seconds in each of four
 * slots: API or IM, each split into domain or direct.
 */
package com.chat.base.config;

import android.os.SystemClock;
import android.util.Log;

public final class ProbeFailureDiagnostics {
    private static final long INTERVAL_MS = 30_000L;
    /**
     * Starting each slot one interval in the past lets the first failure in that slot log at once.
     */
    private final long[] lastLog = new long[]{-INTERVAL_MS, -INTERVAL_MS, -INTERVAL_MS, -INTERVAL_MS};

    public void failure(final boolean im, final boolean direct, final Exception exception) {
        final String name = exception == null ? "Exception" : exception.getClass().getSimpleName();
        // Only class-like names are logged; anonymous classes, whose simple name is empty, are
        // logged as Exception.
        record(im, direct, name.matches("[A-Za-z][A-Za-z0-9_]{0,79}") ? name : "Exception");
    }

    public void identityMismatch(final boolean im, final boolean direct) {
        record(im, direct, "IDENTITY_MISMATCH");
    }

    private synchronized void record(final boolean im, final boolean direct, final String reason) {
        final int index = (im ? 2 : 0) + (direct ? 1 : 0);
        final long now = SystemClock.elapsedRealtime();
        if (now - lastLog[index] < INTERVAL_MS) return;
        lastLog[index] = now;
        Log.w("WKNetworkProbe", (im ? "IM " : "API ") + (direct ? "DIRECT " : "DOMAIN ") + reason);
    }
}
