/*
 * Captures uid, token and generation when created, and runs an effect only while the live session
 * still matches them and can authorize. Any failed check cancels the authorization for good.
 */
package com.chat.base.config;

/** Keeps a side-effect authorized by one exact login session. */
public final class SessionBoundAuthorization {
    public interface Session {
        String uid();
        String token();
        long generation();
        boolean canAuthorize();
    }

    private final Session session;
    private final String uid;
    private final String token;
    private final long generation;
    private Runnable abandon = () -> {};
    private boolean cancelled;

    public SessionBoundAuthorization(final Session session) {
        this.session = session;
        uid = session.uid();
        token = session.token();
        generation = session.generation();
    }

    /**
     * Set this before any cancel can happen; a cancel with no handler set runs a no-op.
     */
    public void onAbandon(final Runnable abandon) { this.abandon = abandon; }

    public void cancel() {
        // Repeated cancels run the abandon handler only once.
        if (cancelled) return;
        cancelled = true;
        abandon.run();
    }

    public boolean runIfCurrent(final Runnable effect) {
        if (cancelled || uid == null || uid.isEmpty() || token == null || token.isEmpty()
                || !uid.equals(session.uid()) || !token.equals(session.token())
                || generation != session.generation() || !session.canAuthorize()) {
            // A failed check also cancels, so every later call fails at once.
            cancel();
            return false;
        }
        effect.run();
        return true;
    }
}
