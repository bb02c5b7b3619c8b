/*
 * Holds one process-wide ringing flag that any thread can set or read, using an AtomicBoolean so
 * writes are visible without locking.
 */
package com.chat.base.live;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LiveCallRinging {
    private static final AtomicBoolean ACTIVE = new AtomicBoolean();

    private LiveCallRinging() {
    }

    public static void setActive(boolean active) {
        ACTIVE.set(active);
    }

    public static boolean isActive() {
        return ACTIVE.get();
    }
}
