/*
 * Coalesces badge-count uploads: register stores the newest Update and sends it when nothing is in
 * flight, and the Sink's Completion drives finished, which records successes, forwards any newer
 * value, or schedules a retry through the Scheduler. Each step rechecks Session.isCurrent so
 * values for a replaced login are dropped; clear resets all four state fields.
 */
package com.chat.push.service;

final class BadgeUploadQueue {

    interface Completion {
        void complete(boolean success, int responseCode);
    }

    interface Sink {
        void upload(int badgeCount, String uid, String authToken, Completion completion);
    }

    interface Scheduler {
        void schedule(long delayMs, Runnable task);
    }

    interface Session {
        boolean isCurrent(String uid, String authToken);
    }

    private final Sink sink;
    private final Scheduler scheduler;
    private final Session session;
    private Update inFlight;
    private Update latest;
    private Update acknowledged;
    private boolean retryPending;

    BadgeUploadQueue(Sink sink, Scheduler scheduler, Session session) {
        this.sink = sink;
        this.scheduler = scheduler;
        this.session = session;
    }

    synchronized void register(int badgeCount, String uid, String authToken) {
        if (uid == null || authToken == null || uid.isEmpty() || authToken.isEmpty()
                || !session.isCurrent(uid, authToken)) {
            return;
        }
        Update next = new Update(badgeCount, uid, authToken);
        // Nothing is pending and this value was already acknowledged, so no request is needed.
        if (latest == null && next.same(acknowledged)) {
            return;
        }
        // A changed value replaces the pending one and stops waiting on a scheduled retry; retry
        // later discards that stale callback because latest no longer matches.
        if (!next.same(latest)) {
            latest = next;
            retryPending = false;
        }
        if (inFlight == null && !retryPending) {
            send(latest, 0);
        }
    }

    synchronized void clear() {
        acknowledged = null;
        inFlight = null;
        latest = null;
        retryPending = false;
    }

    private void send(Update update, int attempt) {
        if (update == null || !session.isCurrent(update.uid, update.authToken)) {
            return;
        }
        inFlight = update;
        sink.upload(update.count, update.uid, update.authToken,
                (success, responseCode) -> finished(update, attempt, success, responseCode));
    }

    private synchronized void finished(Update update, int attempt, boolean success, int responseCode) {
        // Completions for uploads no longer tracked, such as after clear, are ignored.
        if (inFlight != update) {
            return;
        }
        inFlight = null;
        // Login changed: forget this value; any different pending value goes to send, which
        // rechecks its own session.
        if (!session.isCurrent(update.uid, update.authToken)) {
            if (latest == update) {
                latest = null;
            }
            if (latest != null) {
                send(latest, 0);
            }
            return;
        }
        if (success) {
            acknowledged = update;
        }
        // A newer value arrived during the upload, so it is sent with a fresh attempt count.
        if (latest != update) {
            send(latest, 0);
            return;
        }
        if (success) {
            latest = null;
            return;
        }
        // Attempt 0 failing with 503 waits 2000 ms; a 404 or a fourth failure yields -1, leaving
        // the value in latest until the next register call resends it.
        long delay = PushRegistrationSession.retryDelay(attempt, responseCode);
        if (delay < 0) {
            return;
        }
        retryPending = true;
        scheduler.schedule(delay, () -> retry(update, attempt + 1));
    }

    private synchronized void retry(Update update, int attempt) {
        if (latest != update || inFlight != null || !session.isCurrent(update.uid, update.authToken)) {
            return;
        }
        retryPending = false;
        send(update, attempt);
    }

    private static final class Update {
        final int count;
        final String uid;
        final String authToken;

        Update(int count, String uid, String authToken) {
            // Negative counts become 0, so -3 and 0 compare as the same value.
            this.count = Math.max(0, count);
            this.uid = uid;
            this.authToken = authToken;
        }

        boolean same(Update other) {
            return other != null
                    && count == other.count
                    && uid.equals(other.uid)
                    && authToken.equals(other.authToken);
        }
    }
}
