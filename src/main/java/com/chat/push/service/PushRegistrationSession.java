/*
 * Keeps a generation counter that invalidates older registration sessions, and the retry policy
 * that BadgeUploadQueue uses. begin and cancel both increment it, so a session begun earlier fails
 * isCurrent.
 */
package com.chat.push.service;

final class PushRegistrationSession {

    private long generation;

    synchronized long begin() {
        generation += 1;
        return generation;
    }

    synchronized void cancel() {
        generation += 1;
    }

    synchronized boolean isCurrent(long sessionGeneration,
                                   String sessionUid,
                                   String sessionToken,
                                   String currentUid,
                                   String currentToken) {
        return sessionGeneration == generation
                && !sessionUid.isEmpty()
                && !sessionToken.isEmpty()
                && sessionUid.equals(currentUid)
                && sessionToken.equals(currentToken);
    }

    /**
     * Attempts 0, 1 and 2 wait 2, 8 and 30 seconds; later or negative attempts, and 4xx codes
     * other than 429, return -1 to stop. A code of 0 or less is retried.
     */
    static long retryDelay(int attempt, int responseCode) {
        // Client errors are not retried, except 429 (too many requests).
        if (responseCode > 0
                && responseCode < 500 && responseCode != 429) {
            return -1;
        }
        long[] delays = {2_000, 8_000, 30_000};
        return attempt < 0 || attempt >= delays.length ? -1 : delays[attempt];
    }
}
