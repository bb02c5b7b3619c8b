/*
 * A scheduled reconnect attempt that acts only while it is still the connection's registered
 * reconnectTask.
 */
package wkim.connection;

import com.xinbida.wukongim.WKIMApplication;

public final class ReconnectTask implements Runnable {
    public final WKConnection connection;
    public final long token;

    public ReconnectTask(WKConnection connection, long token) {
        this.connection = connection;
        this.token = token;
    }

    public void run() {
        synchronized (this.connection) {
            if (this.connection.reconnectTask != this) {
                return;
            }
            // The slot is cleared under the connection's lock. Reconnecting then needs both a
            // current token and isCanConnect.
            this.connection.reconnectTask = null;
            if (this.connection.isTokenCurrent(this.token) && WKIMApplication.getInstance().isCanConnect) {
                this.connection.reconnect();
            }
        }
    }
}
