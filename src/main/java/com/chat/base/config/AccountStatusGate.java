/*
 * Maps the outcome of an account-status request to allow, retry, logout or discard, after first
 * checking that the request still belongs to the current session.
 */
package com.chat.base.config;

public final class AccountStatusGate {
    public enum Decision { ALLOW, RETRY, LOGOUT, STALE }

    public static boolean terminalError(int httpCode, String errorCode) {
        return httpCode == 401 || (httpCode == 403 && ("ACCOUNT_BANNED".equals(errorCode) || "ACCOUNT_DESTROYED".equals(errorCode)));
    }

    public static Decision decide(String requestUid, String requestToken, long requestGeneration,
                                  String currentUid, String currentToken, long currentGeneration,
                                  boolean loggingOut, int httpCode, String responseUid,
                                  int tokenState, boolean restored, String errorCode) {
        // Any change of uid, token or generation since the request was sent, or a logout already
        // in progress, makes the reply irrelevant.
        if (loggingOut || requestUid == null || requestUid.isEmpty() || requestToken == null || requestToken.isEmpty()
                || !requestUid.equals(currentUid) || !requestToken.equals(currentToken)
                || requestGeneration != currentGeneration) {
            return Decision.STALE;
        }
        if (terminalError(httpCode, errorCode)) return Decision.LOGOUT;
        // A 403 with any error code other than the two terminal ones lands here and gives RETRY
        // rather than LOGOUT.
        if (httpCode != 200 || !requestUid.equals(responseUid)) return Decision.RETRY;
        if (tokenState != 1) return Decision.LOGOUT;
        return restored ? Decision.ALLOW : Decision.RETRY;
    }
}
