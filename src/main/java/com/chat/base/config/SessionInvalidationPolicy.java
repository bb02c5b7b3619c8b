/*
 * Decides whether an invalidation for a uid targets the current session, an older session, or
 * cannot be told.
 */
package com.chat.base.config;

/** Pure session-ownership policy for invalidation requests. */
public final class SessionInvalidationPolicy {
    public enum Decision { CURRENT_SESSION, STALE_SESSION, UNKNOWN }

    private SessionInvalidationPolicy() {
    }

    public static Decision classify(final String invalidatedUid, final String currentUid) {
        // A null or empty uid on either side yields UNKNOWN and is never treated as a match.
        if (invalidatedUid == null || invalidatedUid.isEmpty()
                || currentUid == null || currentUid.isEmpty()) {
            return Decision.UNKNOWN;
        }
        return invalidatedUid.equals(currentUid)
                ? Decision.CURRENT_SESSION
                : Decision.STALE_SESSION;
    }

    public static boolean matchesCurrentSession(final String invalidatedUid,
                                                final String currentUid) {
        // UNKNOWN and STALE_SESSION both give false.
        return classify(invalidatedUid, currentUid) == Decision.CURRENT_SESSION;
    }
}
