/*
 * Receives protocol events for one socket and passes them to the owning WKConnection, with the
 * token captured when it was built. Kick and login-status events are acted on only while
 * connection.isCurrentConnection accepts this listener's socket, so events from a socket that has
 * been replaced are dropped. Pong, reconnect and send-ack events are applied whatever the socket.
 * A send ack looks up the pending message by its clientSeq and clears its waitingAck flag.
 */
package wkim.connection;

import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.WKIMApplication;
import com.xinbida.wukongim.interfaces.IReceivedMsgListener;
import com.xinbida.wukongim.utils.DateUtils;

import org.xsocket.connection.INonBlockingConnection;

import wkim.sending.PendingAckMsg;
import wkim.protocol.KickMsg;
import wkim.protocol.PongMsg;
import wkim.protocol.SendAckMsg;

public final class ConnectionEventListener implements IReceivedMsgListener {
    public final WKConnection connection;
    public final INonBlockingConnection socket;
    public final long token;

    public ConnectionEventListener(WKConnection connection, INonBlockingConnection socket, long token) {
        this.connection = connection;
        this.socket = socket;
        this.token = token;
    }

    @Override
    public void kickMsg(KickMsg kickMsg) {
        if (this.connection.isCurrentConnection(this.socket)) {
            // The disconnect runs before the status update, so status 2 with reason
            // "ReasonConnectKick" is set after the socket is torn down.
            WKIM.getInstance().getConnectionManager().disconnect(true);
            WKIM.getInstance().getConnectionManager().setConnectionStatus(2, "ReasonConnectKick");
        }
    }

    @Override
    public void loginStatusMsg(short reson) {
        if (this.connection.isCurrentConnection(this.socket)) {
            this.connection.handleLoginStatus(reson, this.token);
        }
    }

    @Override
    public void pongMsg(PongMsg pong) {
        // Records the pong time in seconds and restarts the missed-pong count from zero.
        this.connection.lastPongTime = DateUtils.getInstance().getCurrentSeconds();
        this.connection.missedPongCount = 0;
    }

    @Override
    public void reconnect() {
        // The flag is set first because ReconnectTask skips reconnecting while isCanConnect is
        // false.
        WKIMApplication.getInstance().isCanConnect = true;
        this.connection.reconnect();
    }

    @Override
    public void sendAckMsg(SendAckMsg ackMsg) {
        PendingAckMsg pendingAckMsg = this.connection.pendingMessages.get(ackMsg.clientSeq);
        // An ack whose clientSeq has no pending entry is ignored.
        if (pendingAckMsg != null) {
            pendingAckMsg.waitingAck = false;
            this.connection.pendingMessages.put(ackMsg.clientSeq, pendingAckMsg);
        }
    }
}
