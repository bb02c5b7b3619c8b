/*
 * Lets one caller at a time begin logging out: tryBegin succeeds only for the caller that flips
 * the flag, and stays false for others until reset.
 */
package com.chat.base.config;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LogoutGate {
    private final AtomicBoolean loggingOut = new AtomicBoolean(false);

    public boolean tryBegin() {
        return loggingOut.compareAndSet(false, true);
    }

    public boolean isLoggingOut() {
        return loggingOut.get();
    }

    public void reset() {
        loggingOut.set(false);
    }
}
