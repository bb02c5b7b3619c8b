/*
 * Runs callbacks until close(); both methods lock the gate, so no callback starts once close() has
 * returned.
 */
package com.chat.base.utils;

import androidx.annotation.Nullable;

public final class LifecycleCallbackGate {

    private boolean open = true;

    public synchronized void runIfOpen(@Nullable Runnable callback) {
        if (open && callback != null) {
            callback.run();
        }
    }

    public synchronized void close() {
        open = false;
    }
}
