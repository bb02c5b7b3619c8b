/*
 * Stateless checks for incoming calls: one drops repeat opens from the same user within five
 * seconds, the other checks that a call matches the current generation. The caller keeps the last
 * user and time.
 */
package cn.telrenix.im.livekit;

final class PendingIncomingCallGuard {
    private static final long DUPLICATE_WINDOW_MS = 5000L;

    private PendingIncomingCallGuard() {
    }

    /**
     * A blank user is rejected. A different user always opens. For the same user last opened at
     * 1000, now 5999 gives false and now 6000 gives true.
     */
    static boolean shouldOpen(String userId, long now, String lastUserId, long lastOpenedAt) {
        if (userId == null || userId.trim().isEmpty()) {
            return false;
        }
        return !userId.equals(lastUserId) || now - lastOpenedAt >= DUPLICATE_WINDOW_MS;
    }

    static boolean isCurrentGeneration(long callGeneration, long currentGeneration) {
        return callGeneration == currentGeneration;
    }
}
