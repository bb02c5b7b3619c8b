/*
 * Takes a channel's pending ids from the outbox and hands at most 200 to a Sender. An accepted
 * completion acknowledges that batch and immediately flushes the next one. Only one batch is in
 * flight at a time. A rejected batch stays pending and waits for the next flush call.
 */
package com.chat.uikit.chat;

import java.util.Collections;
import java.util.List;

/** Sends a channel's pending receipts one bounded batch at a time. */
final class ReadReceiptCoordinator {
    private static final int MAX_BATCH_SIZE = 200;
    private final ReadReceiptOutbox outbox;
    private final String channelId;
    private final byte channelType;
    /**
     * Raised on each send; a completion carrying an older generation is ignored.
     */
    private long activeGeneration;
    private boolean inFlight;

    interface Completion { void complete(boolean accepted); }
    interface Sender { void send(List<String> messageIds, Completion completion); }

    ReadReceiptCoordinator(ReadReceiptOutbox outbox, String channelId, byte channelType) {
        this.outbox = outbox;
        this.channelId = channelId;
        this.channelType = channelType;
    }

    synchronized void enqueue(String messageId) {
        outbox.enqueue(channelId, channelType, messageId);
    }

    synchronized void flush(Sender sender) {
        if (sender == null || inFlight) return;
        List<String> pending = outbox.snapshot(channelId, channelType);
        if (pending.isEmpty()) return;
        // With 450 ids pending, the chained completions send 200, then 200, then 50.
        List<String> batch = Collections.unmodifiableList(pending.subList(0, Math.min(MAX_BATCH_SIZE, pending.size())));
        long generation = ++activeGeneration;
        inFlight = true;
        // Java monitors are reentrant, so a sender that completes on the calling thread goes
        // straight through finish into the next flush.
        sender.send(batch, accepted -> finish(generation, batch, accepted, sender));
    }

    private synchronized void finish(long generation, List<String> batch, boolean accepted, Sender sender) {
        if (!inFlight || generation != activeGeneration) return;
        if (accepted) outbox.acknowledge(channelId, channelType, batch);
        inFlight = false;
        // A rejected batch is not retried here; inFlight is only cleared.
        if (accepted) flush(sender);
    }
}
