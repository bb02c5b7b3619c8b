/*
 * Tracks up to two native player sessions keyed by mediaSessionId: the current one and one
 * candidate being brought in, and it moves calls, surface layouts and gestures between them. A
 * session is created by prepare, becomes pending on activate, and is promoted to current only when
 * its first visible frame is reported. When that happens the previous current session is
 * deactivated but kept. Any call whose token does not exactly match the stored session's
 * generation and media is treated as stale and refused. A separate generation history outlives
 * released records, so a released generation cannot be prepared again until releaseAll.
 */
package com.chat.base.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 持有当前成片和一个候选成片，并按集数切换 PlayerSurface。
 */
public final class PlayerPool {
    interface FailureObserver {
        void onFailure(PlayerSession.Token token);
    }

    /**
     * With a limit of two, creating a third record needs an eviction; latestGenerations keeps up
     * to 128 ids and drops the earliest inserted once it grows past that.
     */
    private static final int MAX_DECODERS = 2;

    private final AliyunPlayerAdapter.BackendFactory backendFactory;
    private final FailureObserver failureObserver;
    /**
     * Insertion order matters: the eviction scan in prepare picks the first eligible id in this
     * order.
     */
    private final Map<String, Record> records = new LinkedHashMap<>();
    /**
     * Entries are kept when a record is released or abandoned, so prepare later refuses that id at
     * the same generation and needs a strictly newer one.
     */
    private final Map<String, Long> latestGenerations = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX_DECODERS * 64;
        }
    };
    /**
     * Set only by commitVisibleCurrent once the pending session shows a frame;
     * pendingMediaSessionId holds the session activated but not yet visible.
     */
    private String currentMediaSessionId;
    private String pendingMediaSessionId;
    /**
     * Layout samples must strictly increase; this resets to 0 only when the pool empties, so a
     * sample id of 1 is then accepted again.
     */
    private long latestLayoutSample;
    private SurfaceLayout lastLayout;

    PlayerPool(AliyunPlayerAdapter.BackendFactory backendFactory) {
        this(backendFactory, token -> { });
    }

    PlayerPool(AliyunPlayerAdapter.BackendFactory backendFactory,
               FailureObserver failureObserver) {
        this.backendFactory = backendFactory;
        // A null observer becomes a no-op so abandonPending can notify without checking.
        this.failureObserver = failureObserver == null ? token -> { } : failureObserver;
    }

    boolean prepare(PlayerSession.Token token,
                    ShortDramaPlayerBridge.Media media,
                    ShortDramaPlayerBridge.PlaybackIntent intent) {
        // Uses transition 0, which a new session accepts because its own latest transition starts
        // at -1.
        return prepare(token, media, intent, 0L);
    }

    boolean prepare(PlayerSession.Token token,
                    ShortDramaPlayerBridge.Media media,
                    ShortDramaPlayerBridge.PlaybackIntent intent,
                    long transitionId) {
        // Decision order: an older generation is refused; the same generation with no record means
        // it was released or abandoned and is refused; the same generation with a record reuses
        // that session; a newer generation releases the old session and replaces the record.
        Record record = records.get(token.mediaSessionId);
        Long latestGeneration = latestGenerations.get(token.mediaSessionId);
        if (latestGeneration != null && token.sourceGeneration < latestGeneration) return false;
        if (latestGeneration != null && token.sourceGeneration == latestGeneration
                && record == null) {
            return false;
        }
        if (record != null) {
            if (token.sourceGeneration < record.latestGeneration) return false;
            if (token.sourceGeneration == record.latestGeneration) {
                if (record.session == null || !record.session.token().sameMedia(token)) {
                    return false;
                }
                // A transition id lower than the session's latest fails here, and a second prepare
                // on an already prepared session returns true without reloading media.
                if (!record.session.setTransitionId(transitionId)) return false;
                return record.session.prepare(media, intent);
            }
            // The record for this id is overwritten by the put below, so the pool size does not
            // grow and no eviction is needed.
            if (record.session != null) record.session.release();
        } else if (records.size() >= MAX_DECODERS) {
            // Current and pending ids are never evicted. With no current session the first other
            // record goes; otherwise only a record that was once current qualifies. Example: {A
            // current, B pending} leaves nothing eligible and prepare returns false; {A formerly
            // current, C current} lets a new D evict A.
            String eviction = null;
            for (Map.Entry<String, Record> entry : records.entrySet()) {
                String id = entry.getKey();
                if (id.equals(currentMediaSessionId) || id.equals(pendingMediaSessionId)) {
                    continue;
                }
                if (currentMediaSessionId == null
                        || entry.getValue().wasCurrent) {
                    eviction = id;
                    break;
                }
            }
            if (eviction == null) return false;
            Record evicted = records.remove(eviction);
            if (evicted.session != null) evicted.session.release();
        }

        PlayerSession session = new PlayerSession(
                token, new AliyunPlayerAdapter(backendFactory));
        // Both listeners capture this exact token, so events from a session that has since been
        // replaced by a newer generation fail the active() check and are ignored.
        session.setVisibleFrameListener(() -> commitVisibleCurrent(token));
        // 候选的终止失败会撤销该候选并通知失败观察者。
        session.setTerminalFailureListener(() -> abandonPending(token));
        Record nextRecord = new Record(token.sourceGeneration, session);
        // True only when a newer generation replaces the current id, so the replacement stays
        // evictable once it is no longer current.
        nextRecord.wasCurrent = token.mediaSessionId.equals(currentMediaSessionId);
        records.put(token.mediaSessionId, nextRecord);
        latestGenerations.put(token.mediaSessionId, token.sourceGeneration);
        // The record and generation are already stored at this point, so a false result here still
        // leaves the new, unprepared session in the pool.
        if (!session.setTransitionId(transitionId)) return false;
        return session.prepare(media, intent);
    }

    boolean activate(PlayerSession.Token token,
                     ShortDramaPlayerBridge.PlaybackIntent intent,
                     String leaseId) {
        PlayerSession session = active(token);
        if (session == null) return false;
        // 激活前先清除残留的偏移与预览状态，并套用最近一次布局。
        session.setSurfaceOffset(0f, 0f);
        session.setSurfacePreview(false);
        if (lastLayout != null) {
            session.setSurfaceLayout(
                    lastLayout, lastLayout.frameFor(token.episodeId));
        }
        if (token.mediaSessionId.equals(currentMediaSessionId)) {
            return session.activate(intent, leaseId);
        }
        // A different earlier candidate that is not current is deactivated, not released, so only
        // one session is pending at a time while the old one stays prepared.
        String previousPending = pendingMediaSessionId;
        if (previousPending != null
                && !previousPending.equals(token.mediaSessionId)
                && !previousPending.equals(currentMediaSessionId)) {
            Record previous = records.get(previousPending);
            if (previous != null && previous.session != null) {
                previous.session.deactivate();
            }
        }
        pendingMediaSessionId = token.mediaSessionId;
        boolean activated = session.activate(intent, leaseId);
        // Pending is cleared only if it still names this id, so a failed activation never wipes a
        // different candidate.
        if (!activated && token.mediaSessionId.equals(pendingMediaSessionId)) {
            pendingMediaSessionId = null;
        }
        return activated;
    }

    boolean setIntent(PlayerSession.Token token,
                      ShortDramaPlayerBridge.PlaybackIntent intent,
                      String leaseId) {
        PlayerSession session = active(token);
        return session != null && session.setIntent(intent, leaseId);
    }

    boolean preload(PlayerSession.Token token,
                    ShortDramaPlayerBridge.Media nextMedia,
                    long startPositionMs,
                    long transitionId) {
        PlayerSession session = active(token);
        return session != null && session.preload(nextMedia, startPositionMs, transitionId);
    }

    /**
     * 只取消指定会话的预载。
     */
    boolean cancelPreload(PlayerSession.Token token) {
        PlayerSession session = active(token);
        if (session == null) return false;
        return session.cancelPreload();
    }

    boolean stopAudio(PlayerSession.Token token, String leaseId) {
        PlayerSession session = active(token);
        return session != null && session.stopAudio(leaseId);
    }

    /**
     * The same lease id goes to every session, and per-session results are ignored.
     */
    void stopAllAudio(String leaseId) {
        for (Record record : records.values()) {
            if (record.session != null) record.session.stopAudio(leaseId);
        }
    }

    void pauseAllForHostInterruption() {
        for (Record record : records.values()) {
            if (record.session != null) record.session.pauseForHostInterruption();
        }
    }

    boolean release(PlayerSession.Token token) {
        Record record = records.get(token.mediaSessionId);
        // A stale or unknown token finds no active session, and nothing is removed.
        PlayerSession session = active(token);
        if (session == null) return false;
        session.setSurfacePreview(false);
        boolean released = session.release();
        if (released) {
            records.remove(token.mediaSessionId);
            if (token.mediaSessionId.equals(currentMediaSessionId)) currentMediaSessionId = null;
            if (token.mediaSessionId.equals(pendingMediaSessionId)) pendingMediaSessionId = null;
            // 池已清空时重置布局记录，之后的布局样本可重新从头接受。
            if (records.isEmpty()) {
                latestLayoutSample = 0L;
                lastLayout = null;
            }
        }
        return released;
    }

    /**
     * Also clears the generation history, so afterwards any generation of any id can be prepared
     * again.
     */
    void releaseAll() {
        for (Record record : records.values()) {
            if (record.session != null) {
                record.session.release();
                record.session = null;
            }
        }
        latestLayoutSample = 0L;
        lastLayout = null;
        records.clear();
        latestGenerations.clear();
        currentMediaSessionId = null;
        pendingMediaSessionId = null;
    }

    boolean contains(PlayerSession.Token token) {
        return active(token) != null;
    }

    boolean setTransitionId(PlayerSession.Token token, long transitionId) {
        PlayerSession session = active(token);
        if (session == null) return false;
        return session.setTransitionId(transitionId);
    }

    boolean readyToSwap(PlayerSession.Token token, long transitionId) {
        PlayerSession session = active(token);
        return session != null && session.readyToSwap(transitionId);
    }

    /**
     * True only for a live session whose id differs from a current one, that is, a candidate that
     * would take over from it.
     */
    boolean replacesCurrent(PlayerSession.Token token) {
        return active(token) != null
                && currentMediaSessionId != null
                && !currentMediaSessionId.equals(token.mediaSessionId);
    }

    PlayerSession.Token currentToken() {
        if (currentMediaSessionId == null) return null;
        Record record = records.get(currentMediaSessionId);
        return record == null || record.session == null ? null : record.session.token();
    }

    boolean isPreloaded(PlayerSession.Token token) {
        PlayerSession session = active(token);
        return session != null && session.isPreloaded();
    }

    boolean isActivated(PlayerSession.Token token) {
        PlayerSession session = active(token);
        return session != null && session.isActivated();
    }

    boolean applySurfaceLayout(PlayerSession.Token activeToken, SurfaceLayout layout) {
        PlayerSession active = active(activeToken);
        // A layout is accepted only if it is valid, has a strictly newer sample id and comes from
        // the current or pending session. Example: two layouts with sample 3 in a row apply only
        // the first.
        if (active == null || layout == null || !layout.isValid()
                || layout.sampleId <= latestLayoutSample
                || (!activeToken.mediaSessionId.equals(currentMediaSessionId)
                && !activeToken.mediaSessionId.equals(pendingMediaSessionId))) {
            return false;
        }
        latestLayoutSample = layout.sampleId;
        lastLayout = layout;
        for (Record record : records.values()) {
            PlayerSession session = record.session;
            if (session == null) continue;
            SurfaceLayout.Frame frame = layout.frameFor(session.token().episodeId);
            session.setSurfaceLayout(layout, frame);
            // A non-active session is shown as a preview only if it has already rendered a frame
            // and its frame intersects the layout.
            session.setSurfacePreview(session != active
                    && session.hasRenderedFrame()
                    && layout.intersects(frame));
        }
        return true;
    }

    boolean applySurfaceGesture(PlayerSession.Token primaryToken,
                                ShortDramaPlayerBridge.Gesture gesture) {
        PlayerSession primary = active(primaryToken);
        if (primary == null || gesture == null) return false;
        // Only the "end" phase animates, over settleMs; other phases, or an end with no settle
        // time, set offsets at once.
        boolean commit = "end".equals(gesture.phase);
        long duration = commit && gesture.settleMs != null ? gesture.settleMs : 0L;
        PlayerSession incoming = gesture.hasIncoming()
                ? sessionForEpisode(gesture.incomingEpisodeId, primaryToken) : null;

        applySurfaceOffset(primary, gesture.primaryDy, duration);
        if (incoming != null) {
            applySurfaceOffset(incoming, gesture.incomingDy, duration);
            // The incoming surface is previewed only once it has moved more than one unit.
            incoming.setSurfacePreview(Math.abs(gesture.incomingDy) > 1d);
        }
        // On a cancelled end, or an end with no incoming episode, every preview is turned off and
        // every non-primary surface is snapped back to 0; the primary keeps the offset set above.
        if (commit && (gesture.cancelled || !gesture.hasIncoming())) {
            for (Record record : records.values()) {
                if (record.session == null) continue;
                record.session.setSurfacePreview(false);
                if (record.session != primary) record.session.setSurfaceOffset(0f, 0f);
            }
        }
        return true;
    }

    private void applySurfaceOffset(PlayerSession session, double value, long duration) {
        float required = (float) value;
        if (duration > 0L) session.animateSurfaceOffset(0f, required, duration);
        else session.setSurfaceOffset(0f, required);
    }

    private PlayerSession sessionForEpisode(String episodeId,
                                             PlayerSession.Token primaryToken) {
        // The match must be another media than the primary, have the requested episode id and have
        // rendered a frame; the first match in insertion order wins.
        if (episodeId == null) return null;
        for (Record record : records.values()) {
            PlayerSession session = record.session;
            if (session == null || session.token().sameMedia(primaryToken)
                    || !session.token().episodeId.equals(episodeId)
                    || !session.hasRenderedFrame()) {
                continue;
            }
            return session;
        }
        return null;
    }

    boolean sourceExpired(PlayerSession.Token token, long nowMs) {
        PlayerSession session = active(token);
        // An unknown or stale token counts as expired, so callers will treat it as needing a new
        // source.
        return session == null || session.sourceExpired(nowMs);
    }

    private PlayerSession active(PlayerSession.Token token) {
        Record record = records.get(token.mediaSessionId);
        // Matching needs the same id, the exact generation the record was created for, and a
        // session whose token equals this one in every field.
        return record != null
                && record.latestGeneration == token.sourceGeneration
                && record.session != null
                && record.session.token().sameMedia(token)
                ? record.session
                : null;
    }

    private void commitVisibleCurrent(PlayerSession.Token visibleToken) {
        if (active(visibleToken) == null) return;
        // Frames from a session that is not pending, for example the current one still drawing,
        // change nothing.
        if (!visibleToken.mediaSessionId.equals(pendingMediaSessionId)) return;
        String previousCurrent = currentMediaSessionId;
        currentMediaSessionId = visibleToken.mediaSessionId;
        pendingMediaSessionId = null;
        Record newRecord = records.get(visibleToken.mediaSessionId);
        if (newRecord != null) newRecord.wasCurrent = true;
        // The previous current session is deactivated but stays in the pool; its wasCurrent flag
        // makes it the one evicted when room is needed.
        if (previousCurrent == null
                || previousCurrent.equals(visibleToken.mediaSessionId)) return;
        Record previous = records.get(previousCurrent);
        if (previous != null && previous.session != null) {
            previous.session.deactivate();
        }
    }

    private void abandonPending(PlayerSession.Token token) {
        PlayerSession session = active(token);
        // Only the pending candidate is abandoned; a terminal failure reported by the current
        // session is ignored here. The observer is notified before the record is removed and the
        // session released.
        if (session == null || !token.mediaSessionId.equals(pendingMediaSessionId)) return;
        pendingMediaSessionId = null;
        failureObserver.onFailure(token);
        records.remove(token.mediaSessionId);
        session.release();
    }

    /**
     * latestGeneration is fixed when the record is created; session is set to null only by
     * releaseAll.
     */
    private static final class Record {
        final long latestGeneration;
        PlayerSession session;
        boolean wasCurrent;

        Record(long latestGeneration, PlayerSession session) {
            this.latestGeneration = latestGeneration;
            this.session = session;
        }
    }
}
