/*
 * Keeps at most one audio lease, tied to one media token, and decides whether a caller holding a
 * token and lease id may play. A grant succeeds only while no lease is held, when its transition
 * id is not below the last authorized one, and when the lease id was never revoked. Revoking
 * clears the holder and remembers the lease id so it cannot be granted again. Every method locks
 * the instance, and reset wipes that history along with the transition floor.
 */
package com.chat.base.player;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 同一 MediaSession 生命周期内唯一的音频授权点。
 */
public final class PlayerAudioOwner {
    /**
     * The revoked set is trimmed to this many ids by dropping the oldest insertion, so a lease id
     * revoked more than this many revocations ago can be granted again.
     */
    private static final int MAX_REVOKED_LEASES = 128;

    private PlayerSession.Token token;
    private String leaseId;
    private long authorizedAtTransition = -1L;
    private final Set<String> revokedLeaseIds = new LinkedHashSet<>();

    public synchronized boolean grant(PlayerSession.Token expectedToken,
                                      String generatedLeaseId) {
        // Defaults the transition to one past the last authorized id, which survives revocation:
        // from the start the default is 0, and after a grant at 5 and a revoke the next default
        // grant is at 6.
        return grant(expectedToken, generatedLeaseId, authorizedAtTransition + 1L);
    }

    public synchronized boolean grant(PlayerSession.Token expectedToken,
                                      String generatedLeaseId,
                                      long authorizedTransitionId) {
        if (expectedToken == null
                || !expectedToken.isValid()
                || generatedLeaseId == null
                || generatedLeaseId.trim().isEmpty()) {
            return false;
        }
        // 已被授权的 lease 优先级更高，拒绝晚到的旧 grant 覆盖。
        if (leaseId != null
                || authorizedTransitionId < authorizedAtTransition
                || revokedLeaseIds.contains(generatedLeaseId)) {
            return false;
        }
        // An equal transition id passes the checks above, so after a revoke a fresh lease id can
        // be granted at the same transition as the previous one.
        token = expectedToken;
        leaseId = generatedLeaseId;
        authorizedAtTransition = authorizedTransitionId;
        return true;
    }

    public synchronized boolean canPlay(PlayerSession.Token candidate, String candidateLeaseId) {
        return token != null && token.sameMedia(candidate)
                && leaseId != null && leaseId.equals(candidateLeaseId);
    }

    public synchronized boolean revoke(PlayerSession.Token candidate, String candidateLeaseId) {
        if (!canPlay(candidate, candidateLeaseId)) return false;
        clear();
        return true;
    }

    synchronized boolean revokeMedia(PlayerSession.Token candidate) {
        // Clears whatever lease is held for that media without comparing lease ids, so any holder
        // of the matching token is dropped.
        if (token == null || !token.sameMedia(candidate)) {
            return false;
        }
        clear();
        return true;
    }

    synchronized String ownerLeaseId() {
        return leaseId;
    }

    synchronized void revokeAll() {
        clear();
    }

    synchronized void reset() {
        token = null;
        leaseId = null;
        authorizedAtTransition = -1L;
        revokedLeaseIds.clear();
    }

    /**
     * Leaves authorizedAtTransition in place, so only reset lowers the floor that later grants are
     * checked against.
     */
    private void clear() {
        if (leaseId != null) {
            revokedLeaseIds.add(leaseId);
            if (revokedLeaseIds.size() > MAX_REVOKED_LEASES) {
                revokedLeaseIds.remove(revokedLeaseIds.iterator().next());
            }
        }
        token = null;
        leaseId = null;
    }
}
