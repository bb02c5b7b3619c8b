/*
 * Checks two pure decision functions against fixed inputs: AccountStatusGate.decide, which judges
 * an account-status answer against the current login, and SessionInvalidationPolicy.classify,
 * which sorts an invalidation by session id. The decide cases pin the current login and vary one
 * field of the answer at a time, so each assertion shows which field tips the result.
 */
package com.chat.base.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that decide whether an account check or an invalidation acts on the current session. */
public class SessionRulesTest {

    /**
     * Pins the current login to uid "u1", token "t1" and generation 3, so each case differs only
     * in the answer's uid, token and generation, the logging-out flag and the response fields.
     */
    private static AccountStatusGate.Decision decide(String uid, String token, long generation, boolean loggingOut,
                                                     int httpCode, String responseUid, int tokenState,
                                                     boolean restored, String errorCode) {
        return AccountStatusGate.decide(uid, token, generation, "u1", "t1", 3, loggingOut,
                httpCode, responseUid, tokenState, restored, errorCode);
    }

    @Test
    public void answersOfAnEarlierLoginOrDuringLogoutAreStale() {
        // A different uid makes even a 401 stale, where the same 401 for the current login logs
        // out.
        assertEquals(AccountStatusGate.Decision.STALE, decide("u2", "t1", 3, false, 401, "u1", 1, true, null));
        assertEquals(AccountStatusGate.Decision.STALE, decide("u1", "t0", 3, false, 401, "u1", 1, true, null));
        assertEquals(AccountStatusGate.Decision.STALE, decide("u1", "t1", 2, false, 401, "u1", 1, true, null));
        // While logging out, the answer that otherwise gives ALLOW is stale.
        assertEquals(AccountStatusGate.Decision.STALE, decide("u1", "t1", 3, true, 200, "u1", 1, true, null));
        // An empty uid never matches the pinned login.
        assertEquals(AccountStatusGate.Decision.STALE, decide("", "t1", 3, false, 200, "u1", 1, true, null));
    }

    @Test
    public void unauthorizedBannedOrDestroyedAccountsLogOut() {
        // A bare 401 logs out with no response uid, token state or error code.
        assertEquals(AccountStatusGate.Decision.LOGOUT, decide("u1", "t1", 3, false, 401, null, 0, false, null));
        assertEquals(AccountStatusGate.Decision.LOGOUT, decide("u1", "t1", 3, false, 403, null, 0, false, "ACCOUNT_BANNED"));
        assertEquals(AccountStatusGate.Decision.LOGOUT, decide("u1", "t1", 3, false, 403, null, 0, false, "ACCOUNT_DESTROYED"));
        // Token state 2 logs out even on a 200; the same answer with state 1 is allowed.
        assertEquals(AccountStatusGate.Decision.LOGOUT, decide("u1", "t1", 3, false, 200, "u1", 2, true, null));
    }

    @Test
    public void otherFailuresRetryAndOnlyARestoredValidTokenIsAllowed() {
        // A 403 logs out only for the banned or destroyed codes; any other code retries.
        assertEquals(AccountStatusGate.Decision.RETRY, decide("u1", "t1", 3, false, 403, "u1", 1, true, "OTHER"));
        assertEquals(AccountStatusGate.Decision.RETRY, decide("u1", "t1", 3, false, 500, "u1", 1, true, null));
        // A response uid that differs from the login retries rather than logging out.
        assertEquals(AccountStatusGate.Decision.RETRY, decide("u1", "t1", 3, false, 200, "u9", 1, true, null));
        // Every field matches but restored is false, so the answer is retried, not allowed.
        assertEquals(AccountStatusGate.Decision.RETRY, decide("u1", "t1", 3, false, 200, "u1", 1, false, null));
        assertEquals(AccountStatusGate.Decision.ALLOW, decide("u1", "t1", 3, false, 200, "u1", 1, true, null));
    }

    @Test
    public void invalidationMatchesOnlyTheCurrentSession() {
        // The first argument is the invalidation's session id and the second the current one; a
        // null first id or an empty current id is UNKNOWN.
        assertEquals(SessionInvalidationPolicy.Decision.CURRENT_SESSION, SessionInvalidationPolicy.classify("a", "a"));
        assertEquals(SessionInvalidationPolicy.Decision.STALE_SESSION, SessionInvalidationPolicy.classify("old", "a"));
        assertEquals(SessionInvalidationPolicy.Decision.UNKNOWN, SessionInvalidationPolicy.classify(null, "a"));
        assertEquals(SessionInvalidationPolicy.Decision.UNKNOWN, SessionInvalidationPolicy.classify("a", ""));
        assertEquals(false, SessionInvalidationPolicy.matchesCurrentSession("old", "a"));
    }
}
