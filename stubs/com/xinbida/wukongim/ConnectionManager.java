// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import com.xinbida.wukongim.interfaces.IConnectionStatus;

/** Connection state; status 0 disconnected, 1 connected, 2 kicked, 6 connected and synced. */
public final class ConnectionManager {
    private final Listeners<IConnectionStatus> listeners = new Listeners<>();
    private volatile int status;

    ConnectionManager() {
    }

    public void addOnConnectionStatusListener(String key, IConnectionStatus listener) {
        listeners.put(key, listener);
    }

    public int getConnectionStatus() {
        return status;
    }

    /** Records the status and reports it to the listeners on the main looper. */
    public void setConnectionStatus(int status, String reason) {
        this.status = status;
        MainThread.run(() -> {
            for (IConnectionStatus l : listeners.snapshot()) l.onStatus(status, reason);
        });
    }

    public void disconnect(boolean isLogout) {
        // No connection is held, so this only reports status 0, unlike the SDK, which closes its
        // socket.
        setConnectionStatus(0, isLogout ? "logout" : "disconnect");
    }
}
