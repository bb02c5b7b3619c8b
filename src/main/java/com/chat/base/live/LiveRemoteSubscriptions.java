/*
 * Tracks the remote peers of a live session and drives subscribe and unsubscribe calls through an
 * Adapter. Each audio, video or screen track is wanted only while the local side is joined and
 * connected, the peer is online, the peer's authorized mode covers the track and the peer offers
 * it. Most entry points take a generation value and do nothing unless it matches the value given
 * to begin while the instance is active. Each change updates Peer state, then reconcile compares
 * the wanted eligibility with the track's State and requests or cancels. Failed calls are retried
 * through the retry executor and checked against version counters, and a cancel that cannot
 * complete shuts the instance down.
 */
package com.chat.base.live;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

final class LiveRemoteSubscriptions {
    enum Track {
        AUDIO, VIDEO, SCREEN
    }

    /**
     * The code treats a subscribe result of 0 as success and any other value as failure. A silence
     * result of 0 allows a queued retry of a failed unsubscribe, and failedClosed runs when an
     * unsubscribe cannot be completed.
     */
    interface Adapter {
        int subscribe(String peerId, Track track, boolean on);

        default int silence(String peerId, Track track) {
            return -1;
        }

        default void failedClosed() {
            throw new IllegalStateException("REMOTE_REVOCATION_FAILED");
        }
    }

    /**
     * Cap on how many peers one authorize call keeps.
     */
    private static final int ACTIVE = 8;
    /**
     * Cap on subscribe attempts per eligibility period, and on unsubscribe attempts per cancel.
     */
    private static final int RETRIES = 2;

    private final Adapter adapter;
    private final Consumer<Runnable> retry;
    /**
     * Peer ids in insertion order, so sync visits peers in the order they were first seen.
     */
    private final Map<String, Peer> observed = new LinkedHashMap<>();
    private final Map<String, String> authorized = new LinkedHashMap<>();
    /**
     * connected starts true in begin, but joined stays false until joined is called, so no track
     * is eligible before that.
     */
    private boolean active, joined, connected;
    private long generation;

    LiveRemoteSubscriptions(Adapter adapter, Consumer<Runnable> retry) {
        this.adapter = adapter;
        this.retry = retry;
    }

    void begin(long value) {
        // stop clears all peers and grants, so nothing from the previous session carries over;
        // retries queued under the old generation then fail the generation check.
        stop();
        generation = value;
        active = true;
        connected = true;
    }

    void joined(long value) {
        if (current(value)) {
            joined = true;
            sync(value);
        }
    }

    void connection(long value, boolean isConnected) {
        if (current(value)) {
            connected = isConnected;
            sync(value);
        }
    }

    /**
     * Replaces the whole grant set, skipping ids that fail the pattern, unknown modes and anything
     * past the first 8 kept entries.
     */
    void authorize(long value, Map<String, String> modes) {
        if (!current(value)) return;
        authorized.clear();
        for (Map.Entry<String, String> entry : modes.entrySet())
            if (authorized.size() < ACTIVE && entry.getKey() != null
                    && entry.getKey().matches("[A-Za-z0-9_-]{1,64}") && !mode(entry.getValue()).isEmpty())
                authorized.put(entry.getKey(), mode(entry.getValue()));
        // Already observed peers get their new mode first (empty if the grant was removed), so the
        // first sync cancels revoked tracks before any new grant is applied.
        for (Map.Entry<String, Peer> entry : observed.entrySet()) entry.getValue().mode = mode(authorized.get(entry.getKey()));
        sync(value);
        // The first sync may have failed closed, which clears active.
        if (!current(value)) return;
        for (Map.Entry<String, String> entry : authorized.entrySet()) {
            // This can create peers that have not reported presence yet; they stay offline and
            // ineligible but are kept because their mode is non-empty.
            Peer peer = peer(entry.getKey());
            if (peer != null) peer.mode = entry.getValue();
        }
        sync(value);
    }

    void online(long value, String peer, boolean isOnline) {
        if (!current(value)) return;
        Peer state = peer(peer);
        if (state == null) return;
        state.online = isOnline;
        // Going offline also forgets what the peer offered, so after coming back it needs a fresh
        // available call before any track is requested.
        if (!isOnline) {
            state.audio = false;
            state.video = false;
            state.screen = false;
        }
        syncPeer(peer, state);
        pruneDeparted();
    }

    /**
     * For example, with observed peers a and b and a snapshot of b and c, a goes offline, b stays
     * online and c is added if the peer limit allows.
     */
    void onlineSnapshot(long value, String[] peers) {
        if (!current(value) || peers == null) return;
        Set<String> present = new HashSet<>(Arrays.asList(peers));
        for (String peer : new ArrayList<>(observed.keySet())) online(value, peer, present.contains(peer));
        for (String peer : peers) online(value, peer, true);
    }

    void available(long value, String peer, boolean audio, boolean video) {
        available(value, peer, audio, video, false);
    }

    void available(long value, String peer, boolean audio, boolean video, boolean screen) {
        if (!current(value)) return;
        Peer state = peer(peer);
        // Offers from peers not yet marked online are dropped, not stored for later.
        if (state == null || !state.online) return;
        state.audio = audio;
        state.video = video;
        state.screen = screen;
        syncPeer(peer, state);
    }

    /**
     * Adapter result for an earlier subscribe or unsubscribe: whether the track is now subscribed,
     * and whether it was dropped. A drop completes a pending cancel. Results for a track no longer
     * eligible or requested are ignored.
     */
    void confirm(long value, String peer, Track track, boolean subscribed, boolean dropped) {
        if (!current(value)) return;
        Peer state = observed.get(peer);
        if (state == null) return;
        State target = state(state, track);
        if (target.cancelPending) {
            // A track still subscribed is left to the queued retry.
            if (subscribed) return;
            if (dropped) cancelled(peer, track, target);
            return;
        }
        // A result for a request that lost eligibility, or was never accepted, is stale.
        if (!target.eligible || !target.requested) return;
        if (subscribed) {
            target.subscribed = true;
            target.retryPending = false;
        } else if (dropped) {
            target.subscribed = false;
            target.requested = false;
            schedule(peer, track, target);
        }
    }

    void sync(long value) {
        if (!current(value)) return;
        // The loop runs over a copy, so map changes made while adapter calls run cannot break it;
        // it stops once a failed cancel clears active.
        for (Map.Entry<String, Peer> entry : new ArrayList<>(observed.entrySet())) {
            if (!active) break;
            syncPeer(entry.getKey(), entry.getValue());
        }
        pruneDeparted();
    }

    void stop() {
        // The generation is left as is; clearing active alone makes current false for every value
        // until begin runs again.
        active = false;
        joined = false;
        observed.clear();
        authorized.clear();
    }

    boolean subscribed(String peer, Track track) {
        Peer state = observed.get(peer);
        // A track counts only while it is still eligible, even if its flags were set earlier.
        return active && state != null && state(state, track).eligible && state(state, track).subscribed;
    }

    boolean requested(String peer, Track track) {
        Peer state = observed.get(peer);
        return active && state != null && state(state, track).eligible && state(state, track).requested;
    }

    private boolean current(long value) {
        return active && generation == value;
    }

    /**
     * Anything outside the five known modes, including null, becomes the empty mode, which grants
     * no track.
     */
    private static String mode(String value) {
        return "VIDEO".equals(value) || "AUDIO".equals(value) || "SCREEN".equals(value)
                || "SCREEN_AUDIO".equals(value) || "VIDEO_SCREEN".equals(value) ? value : "";
    }

    private Peer peer(String id) {
        // Returns null for a malformed id or when no room is left. Departed peers are pruned
        // first, so they free slots before the limit is checked.
        if (id == null || !id.matches("[A-Za-z0-9_-]{1,64}")) return null;
        Peer peer = observed.get(id);
        if (peer != null) return peer;
        pruneDeparted();
        // Authorized peers may be tracked beyond the regular limit.
        int limit = authorized.containsKey(id) ? 16 : 13;
        if (observed.size() >= limit) return null;
        peer = new Peer();
        peer.mode = mode(authorized.get(id));
        observed.put(id, peer);
        return peer;
    }

    private void pruneDeparted() {
        // A peer is dropped only when offline, without a grant and with no track requested,
        // subscribed or being cancelled.
        observed.entrySet().removeIf(entry -> {
            Peer peer = entry.getValue();
            if (peer.online || !peer.mode.isEmpty() || busy(peer.audioState) || busy(peer.videoState)
                    || busy(peer.screenState)) return false;
            // Bumping both versions and clearing the pending flags makes any retry closure still
            // holding these State objects do nothing.
            invalidate(peer.audioState);
            invalidate(peer.videoState);
            invalidate(peer.screenState);
            return true;
        });
    }

    private static boolean busy(State state) {
        return state.requested || state.subscribed || state.cancelPending;
    }

    private static void invalidate(State state) {
        state.version++;
        state.cancelVersion++;
        state.retryPending = false;
        state.cancelRetryPending = false;
    }

    private static State state(Peer peer, Track track) {
        return track == Track.AUDIO ? peer.audioState : track == Track.SCREEN ? peer.screenState : peer.videoState;
    }

    private void syncPeer(String peer, Peer state) {
        // Audio needs any mode other than SCREEN, video needs VIDEO or VIDEO_SCREEN, and screen
        // needs a mode containing SCREEN. For example, SCREEN_AUDIO makes audio and screen
        // eligible but not video.
        reconcile(peer, Track.AUDIO, state.audioState, joined && connected && state.online
                && !state.mode.isEmpty() && !"SCREEN".equals(state.mode) && state.audio);
        // A failed audio cancel has already shut the instance, so the remaining tracks are left
        // alone.
        if (!active) return;
        reconcile(peer, Track.VIDEO, state.videoState, joined && connected && state.online
                && ("VIDEO".equals(state.mode) || "VIDEO_SCREEN".equals(state.mode)) && state.video);
        if (active) reconcile(peer, Track.SCREEN, state.screenState, joined && connected && state.online
                && state.mode.contains("SCREEN") && state.screen);
    }

    private void reconcile(String peer, Track track, State state, boolean eligible) {
        // An eligibility change starts a new period. The version bump voids queued request
        // retries, attempts restart at 0, and local ownership is dropped.
        if (state.eligible != eligible) {
            boolean hadOwnership = state.requested || state.subscribed;
            state.eligible = eligible;
            state.version++;
            state.attempts = 0;
            state.retryPending = false;
            state.requested = false;
            state.subscribed = false;
            // Losing eligibility while a request or subscription was held starts a cancel, unless
            // one is already running.
            if (!eligible && hadOwnership && !state.cancelPending) {
                state.cancelPending = true;
                state.cancelRetryPending = false;
                state.cancelAttempts = 0;
                state.cancelVersion++;
            }
        }
        if (state.cancelPending) {
            // Only the first unsubscribe is sent from here; later ones come from the queued retry
            // in cancel.
            if (state.cancelAttempts == 0) cancel(peer, track, state);
            return;
        }
        // attempts of 0 means only the first request of a period is sent here; further ones go
        // through schedule or confirm.
        if (active && eligible && state.attempts == 0) request(peer, track, state);
    }

    private void cancelled(String peer, Track track, State state) {
        state.cancelPending = false;
        state.cancelRetryPending = false;
        // The bump voids any queued cancel retry. If the track became eligible again during the
        // cancel, it is requested now.
        state.cancelVersion++;
        if (active && state.eligible && state.attempts == 0) request(peer, track, state);
    }

    private void cancel(String peer, Track track, State state) {
        state.cancelAttempts++;
        int subscribe = adapter.subscribe(peer, track, false);
        if (subscribe == 0) {
            cancelled(peer, track, state);
            return;
        }
        // One unsubscribe has failed so far, so a retry is queued only if silence succeeds. With
        // the default silence returning -1, the first failure already fails closed.
        if (state.cancelAttempts < RETRIES && adapter.silence(peer, track) == 0) {
            state.cancelRetryPending = true;
            long value = generation, version = state.cancelVersion;
            retry.accept(() -> {
                if (current(value) && state.cancelPending && state.cancelRetryPending
                        && state.cancelVersion == version) {
                    state.cancelRetryPending = false;
                    cancel(peer, track, state);
                }
            });
            return;
        }
        // Clearing active stops every later entry point and retry before failedClosed runs, which
        // throws by default.
        active = false;
        joined = false;
        adapter.failedClosed();
    }

    private void request(String peer, Track track, State state) {
        state.attempts++;
        int result = adapter.subscribe(peer, track, true);
        // requested means the adapter accepted the call; subscribed waits for confirm.
        state.requested = result == 0;
        state.subscribed = false;
        if (result != 0) schedule(peer, track, state);
    }

    private void schedule(String peer, Track track, State state) {
        // At most one retry is queued per track, and none once attempts reaches 2.
        if (state.retryPending || state.attempts >= RETRIES) return;
        state.retryPending = true;
        long value = generation;
        long version = state.version;
        retry.accept(() -> {
            // The closure re-checks generation, version and eligibility at run time, because the
            // track may have changed while it waited.
            if (!current(value) || state.version != version || !state.eligible || !state.retryPending
                    || state.requested || state.subscribed) return;
            state.retryPending = false;
            request(peer, track, state);
        });
    }

    private static final class Peer {
        /**
         * The three State objects are created once per peer and never replaced, so retry closures
         * keep valid references to them.
         */
        final State audioState = new State(), videoState = new State(), screenState = new State();
        String mode = "";
        boolean online;
        boolean audio, video, screen;
    }

    private static final class State {
        boolean eligible, requested, subscribed, retryPending;
        boolean cancelPending, cancelRetryPending;
        int attempts, cancelAttempts;
        long version, cancelVersion;
    }
}
