/*
 * Issues single-use UUID entry tokens bound to a normalized origin and redeems them later, keeping
 * at most 32 pending in an insertion-ordered map guarded by the class lock. Plain tokens pass
 * consume or consumeAdmission; tokens tied to a QA scope pass only consumeAdmission, and only
 * while that scope is still current. Each redemption attempt removes the token first, so a failed
 * check still spends it.
 */
package com.chat.base.live;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LiveEntryGate {
    private static final Map<String, Pending> pending = new LinkedHashMap<>();

    private LiveEntryGate() {
    }

    public static synchronized String issue(String rawOrigin) {
        return issue(rawOrigin, false, null);
    }

    static synchronized String issueQa(String rawOrigin, LiveQaEntryScope scope) {
        // Returns an empty string instead of a token when the scope is missing or no longer
        // current.
        return scope == null || !scope.current() ? "" : issue(rawOrigin, true, scope);
    }

    private static String issue(String rawOrigin, boolean qa, LiveQaEntryScope scope) {
        String origin = LiveSessionPolicy.origin(rawOrigin, true);
        // An origin that LiveSessionPolicy.origin maps to null yields an empty string and stores
        // nothing.
        if (origin == null) return "";
        // Evict the oldest tokens so at most 32 stay pending.
        while (pending.size() >= 32) pending.remove(pending.keySet().iterator().next());
        String token = UUID.randomUUID().toString();
        pending.put(token, new Pending(origin, qa, scope));
        return token;
    }

    public static synchronized boolean consume(String token, String rawOrigin) {
        Pending value = pending.remove(token);
        // QA tokens are refused here even when the origin matches.
        return value != null && !value.qa && value.origin.equals(
                LiveSessionPolicy.origin(rawOrigin, true));
    }

    public static synchronized Admission consumeAdmission(String token, String rawOrigin) {
        Pending value = pending.remove(token);
        // Returns null on failure; on success the Admission carries the QA scope, or null for a
        // plain token.
        return value != null && value.origin.equals(LiveSessionPolicy.origin(rawOrigin, true))
                && (!value.qa || value.scope != null && value.scope.current())
                ? new Admission(value.qa ? value.scope : null) : null;
    }

    private static final class Pending {
        final String origin;
        final boolean qa;
        final LiveQaEntryScope scope;

        Pending(String origin, boolean qa, LiveQaEntryScope scope) {
            this.origin = origin;
            this.qa = qa;
            this.scope = scope;
        }
    }

    public static final class Admission {
        private final LiveQaEntryScope scope;

        private Admission(LiveQaEntryScope scope) {
            this.scope = scope;
        }

        public LiveQaEntryScope qaScope() {
            return scope;
        }
    }
}
