/*
 * A permission bounded in time and by owner: it is current while not revoked, before its
 * elapsed-realtime deadline, and while the owner check holds. revokeIfExpired runs its callback at
 * most once, under the lock. issue hands the scope to LiveEntryGate only for an open scope and the
 * live URL, otherwise it returns "".
 */
package com.chat.base.live;

import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

public final class LiveQaEntryScope {
    private final long deadline;
    private final LongSupplier clock;
    private final BooleanSupplier owner;
    private final boolean open;
    private boolean revoked;

    LiveQaEntryScope(long deadline, LongSupplier clock, BooleanSupplier owner) {
        // Without an explicit flag the scope is treated as open.
        this(deadline, clock, owner, true);
    }

    LiveQaEntryScope(long deadline, LongSupplier clock, BooleanSupplier owner, boolean open) {
        this.deadline = deadline;
        this.clock = clock;
        this.owner = owner;
        this.open = open;
    }

    public boolean current() {
        return !revoked && deadline > clock.getAsLong() && owner.getAsBoolean();
    }

    public synchronized void revokeIfExpired(Runnable revoke) {
        if (!revoked && !current()) {
            revoked = true;
            revoke.run();
        }
    }

    public long remaining() {
        // The max guards against the clock passing the deadline between the two reads.
        return current() ? Math.max(0L, deadline - clock.getAsLong()) : 0L;
    }

    synchronized String issue(String url) {
        return open && current() && LiveQaEntryPolicy.liveUrl(url)
                ? LiveEntryGate.issueQa(url, this)
                : "";
    }
}
