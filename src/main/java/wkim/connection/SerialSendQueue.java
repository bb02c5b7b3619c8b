/*
 * Sends items strictly one at a time through a MsgSender. enqueue appends an item and calls drain.
 * drain marks the queue busy and hands the head item to the sender with a ticket. The item stays
 * at the head until complete removes it and drains the next one. abort and reset clear the queue
 * and bump the epoch, so callbacks that carry an older epoch do nothing. abort also runs onIdle.
 */
package wkim.connection;

import java.util.ArrayDeque;

public final class SerialSendQueue {
    public final ArrayDeque pending = new ArrayDeque();
    public final MsgSender sender;
    public final Runnable onIdle;
    public long epoch;
    public boolean busy;

    public SerialSendQueue(MsgSender sender, Runnable onIdle) {
        this.sender = sender;
        this.onIdle = onIdle;
    }

    public synchronized void reset() {
        this.pending.clear();
        this.busy = false;
        this.epoch++;
    }

    public void enqueue(Object msg) {
        if (msg == null) {
            return;
        }
        synchronized (this) {
            this.pending.offer(msg);
        }
        this.drain();
    }

    public void drain() {
        final Object msg;
        final long epoch;
        synchronized (this) {
            // While busy, later enqueues only append.
            if (this.busy || this.pending.isEmpty()) {
                return;
            }
            msg = this.pending.peek();
            epoch = this.epoch;
            this.busy = true;
        }
        // deliver is called outside the lock.
        SendTicket ticket = new SendTicket(this, epoch, msg);
        if (!this.sender.deliver(msg, ticket)) {
            this.abort(epoch);
        }
    }

    public void complete(long epoch, Object msg) {
        synchronized (this) {
            // Example: a write is issued at epoch 3, then reset makes it 4, so a later complete(3,
            // item) returns without polling. The head is matched by identity, not by equals.
            if (!this.busy || epoch != this.epoch || this.pending.peek() != msg) {
                return;
            }
            this.pending.poll();
            this.busy = false;
        }
        this.drain();
    }

    public void abort(long epoch) {
        synchronized (this) {
            if (!this.busy || epoch != this.epoch) {
                return;
            }
            this.pending.clear();
            this.busy = false;
            this.epoch++;
        }
        this.onIdle.run();
    }
}
