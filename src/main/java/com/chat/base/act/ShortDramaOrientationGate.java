/*
 * Decides whether an orientation request is applied by running checks in a fixed order: activity
 * active, primary page, mode is landscape or portrait, request fields present, then request id
 * newer than the last accepted one. The first failed check supplies the rejection reason.
 */
package com.chat.base.act;

final class ShortDramaOrientationGate {

    static final class Decision {
        final boolean ok;
        final String mode;
        final String reason;

        Decision(boolean ok, String mode, String reason) {
            this.ok = ok;
            // A null mode becomes the empty string so readers of mode need no null check; reason
            // is stored as given.
            this.mode = mode == null ? "" : mode;
            this.reason = reason;
        }

        static Decision rejected(String mode, String reason) {
            return new Decision(false, mode, reason);
        }
    }

    private long lastRequestId;

    Decision evaluate(boolean activityActive, boolean isPrimaryMain,
            String mode, long requestId, String sessionId, String token) {
        if (!activityActive) {
            return Decision.rejected(mode, "not_short_drama");
        }
        if (!isPrimaryMain) {
            return Decision.rejected(mode, "untrusted_page");
        }
        if (!"landscape".equals(mode) && !"portrait".equals(mode)) {
            return Decision.rejected(mode, "invalid_mode");
        }
        if (requestId <= 0 || isBlank(sessionId) || isBlank(token)) {
            return Decision.rejected(mode, "invalid_request");
        }
        // After id 5 is accepted, ids 5 and 3 come back stale and 6 passes.
        if (requestId <= lastRequestId) {
            return Decision.rejected(mode, "stale_request");
        }
        // Only an accepted request advances the counter; every rejection leaves it unchanged.
        lastRequestId = requestId;
        return new Decision(true, mode, "applied");
    }

    void reset() {
        // With the counter at zero, any positive id passes the staleness check again.
        lastRequestId = 0L;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
