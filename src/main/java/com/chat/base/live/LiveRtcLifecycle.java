/*
 * Allows one media session at a time. acquire hands out the single Ticket and throws while one is
 * held; the message says whether that ticket is connecting, releasing or failed to release.
 * release runs the given Destroy on the worker executor. The slot is freed only once destroy has
 * both returned normally and called its released callback, in either order, and then the optional
 * callback runs. If destroy throws or the executor rejects the task, the ticket stays held as
 * failed, so acquire keeps throwing.
 */
package com.chat.base.live;

import java.util.concurrent.Executor;

final class LiveRtcLifecycle {
    interface Destroy {
        /**
         * The implementation must call released once teardown finishes, possibly later and on
         * another thread.
         */
        void run(Runnable released);
    }

    static final class Ticket {
        private boolean completed;
        private boolean failed;
        private Runnable released;
        private boolean releasing;
        private boolean returned;
    }

    private final Executor worker;
    private Ticket current;

    LiveRtcLifecycle(Executor worker) {
        this.worker = worker;
    }

    synchronized Ticket acquire() {
        if (current != null) throw new IllegalStateException(current.failed
                ? "MEDIA_RELEASE_FAILED"
                : current.releasing ? "MEDIA_RELEASING" : "LIVE_BUSY");
        return current = new Ticket();
    }

    synchronized String idleState() {
        if (current == null) return "IDLE";
        return current.failed ? "MEDIA_RELEASE_FAILED" : (current.releasing ? "RELEASING" : "CONNECTING");
    }

    void release(Ticket ticket, Destroy destroy) {
        release(ticket, destroy, null);
    }

    void release(Ticket ticket, Destroy destroy, Runnable callback) {
        synchronized (this) {
            // Stale tickets and repeated releases of the same ticket are ignored.
            if (ticket == null || current != ticket || ticket.releasing) return;
            ticket.releasing = true;
            ticket.released = callback;
            // Without a destroy step, the slot is freed at once and the callback runs on the
            // caller's thread.
            if (destroy == null) current = null;
        }
        if (destroy == null) {
            run(callback);
            return;
        }
        try {
            worker.execute(() -> {
                boolean ok;
                try {
                    destroy.run(() -> completed(ticket));
                    ok = true;
                } catch (Throwable error) {
                    ok = false;
                }
                returned(ticket, ok);
            });
        } catch (Throwable error) {
            returned(ticket, false);
        }
    }

    private void completed(Ticket ticket) {
        Runnable callback;
        synchronized (this) {
            if (current != ticket) return;
            ticket.completed = true;
            callback = settle(ticket);
        }
        run(callback);
    }

    private void returned(Ticket ticket, boolean ok) {
        Runnable callback;
        synchronized (this) {
            if (current != ticket) return;
            ticket.returned = true;
            ticket.failed = !ok;
            callback = settle(ticket);
        }
        run(callback);
    }

    private Runnable settle(Ticket ticket) {
        // Whichever of completed and returned arrives second gets the callback. Clearing it makes
        // sure it runs at most once.
        if (!ticket.returned || !ticket.completed || ticket.failed) return null;
        current = null;
        Runnable callback = ticket.released;
        ticket.released = null;
        return callback;
    }

    private static void run(Runnable value) {
        // Exceptions from the callback are swallowed, so they cannot escape into the worker or the
        // destroy code.
        if (value != null) try {
            value.run();
        } catch (Throwable ignored) {
        }
    }
}
