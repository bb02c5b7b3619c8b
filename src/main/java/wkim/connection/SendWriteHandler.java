/*
 * Completion callback for one asynchronous socket write issued for a SendTicket.
 */
package wkim.connection;

import com.xinbida.wukongim.utils.WKLoggerUtils;

import java.io.IOException;

import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.IWriteCompletionHandler;
import org.xsocket.connection.NonBlockingConnection;

public final class SendWriteHandler implements IWriteCompletionHandler {
    public final WKConnection connection;
    public final INonBlockingConnection socket;
    public final SendTicket ticket;

    public SendWriteHandler(WKConnection connection, NonBlockingConnection nbc,
                                     SendTicket ticket) {
        this.connection = connection;
        this.socket = nbc;
        this.ticket = ticket;
    }

    public void onWritten(int written) {
        // Success advances the queue only if this socket is still the connection's current one.
        // Otherwise the queue is aborted.
        if (this.connection.isCurrentConnection(this.socket)) {
            this.ticket.queue.complete(this.ticket.epoch, this.ticket.item);
        } else {
            this.ticket.queue.abort(this.ticket.epoch);
        }
    }

    @Override
    public void onException(IOException e) {
        WKLoggerUtils.getInstance().e("WKConnection", "send message failed:" + e.getMessage());
        // An IOException aborts the ticket's epoch, which drops every pending item and runs the
        // queue's idle callback.
        this.ticket.queue.abort(this.ticket.epoch);
    }
}
