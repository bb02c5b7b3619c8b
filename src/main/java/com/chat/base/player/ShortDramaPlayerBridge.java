/*
 * Validates playback commands that a web page sends to a pool of native players and dispatches
 * them, answering each with an Ack. request is the single entry point: it checks host trust and
 * replays a cached Ack for a repeated request id. It then checks the envelope and protocol,
 * handles the getCapabilities handshake, sends surface commands to surfaceGesture and runs media
 * commands through a switch that drives PlayerPool and PlayerAudioOwner together. Shared state
 * binds the bridge to one page session and a rising transition id, and every media or surface
 * command needs a prior handshake. Losing trust and releaseAll go through resetPage, which
 * releases all players and clears the session, while host audio interruptions only stop audio,
 * pause players and revoke leases. The bridge's public instance methods are synchronized, so this
 * state is changed by one call at a time.
 */
package com.chat.base.player;

import java.net.URI;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ShortDramaPlayerBridge {

    /**
     * Any other protocolVersion gets UNSUPPORTED_PROTOCOL, after the trust, request id, replay,
     * blank-name and envelope checks.
     */
    private static final int PROTOCOL_VERSION = 1;
    private static final int LAYOUT_PROTOCOL_VERSION = 1;
    private static final int GESTURE_API_VERSION = 1;
    /**
     * Upper bound on cached acks; with the map below, the 129th distinct request id evicts the
     * least recently used entry, so an evicted id is processed afresh instead of replayed.
     */
    private static final int MAX_ACKS = 128;
    /**
     * Names that pass the handshake, readiness, token, session and transition checks before
     * reaching the dispatch switch in request.
     */
    private static final Set<String> MEDIA_COMMANDS = new HashSet<>(Arrays.asList(
            "prepare", "activate", "setIntent", "preload", "cancelPreload", "stopAudio", "release",
            // Prefetch either goes to the attached prefetcher or is rejected
            // with an explicit reason.
            "prefetch"
    ));
    /**
     * Routed to surfaceGesture, whose acks are not cached, so a repeated request id for these
     * commands is processed again.
     */
    private static final Set<String> SURFACE_COMMANDS = new HashSet<>(Arrays.asList(
            "surfaceGesture", "surfaceLayout"
    ));
    /**
     * Only its size is used: it caps a gesture payload's fieldCount at 7.
     */
    private static final Set<String> GESTURE_PAYLOAD_FIELDS = new HashSet<>(Arrays.asList(
            "phase", "axis", "primaryDy", "incomingDy", "incomingEpisodeId", "settleMs", "cancelled"
    ));

    private final boolean supported;
    private final RuntimeStatus runtimeStatus;
    private final boolean preloadSupported;
    private final String sdkVersion;
    private final String hostVersion;
    private final PlayerPool playerPool;
    /**
     * Single owner of audio rights; the pool's revoke callback and every audio branch of request
     * grant or revoke through this instance.
     */
    private final PlayerAudioOwner audioOwner = new PlayerAudioOwner();
    /**
     * Active interruption kinds; activate, audible setIntent, prefetch and grantAudioLease are
     * refused while this set is non-empty.
     */
    private final Set<HostAudioInterruption> hostAudioInterruptions =
            EnumSet.noneOf(HostAudioInterruption.class);
    /**
     * Acks by request id. The true argument selects access order, so get in request refreshes an
     * entry, and removeEldestEntry drops the least recently used one once size exceeds MAX_ACKS.
     */
    private final Map<String, Ack> recentAcks =
            new LinkedHashMap<String, Ack>(129, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Ack> eldest) {
                    return size() > MAX_ACKS;
                }
            };

    /**
     * Both trust flags must be true for request, grantAudioLease and emergencyStopAudio to act;
     * they start false, so a new bridge rejects every request until updateHostTrust.
     */
    private boolean shortDramaContainer;
    private boolean trustedPage;
    /**
     * Set by a valid getCapabilities and cleared only by resetPage.
     */
    private boolean handshakeComplete;
    /**
     * Page session the bridge is bound to; the first media or surface command that reaches the
     * binding step sets it, and any other pageSessionId gets STALE_COMMAND until resetPage clears
     * it.
     */
    private String boundPageSessionId;
    /**
     * Highest transition id of an accepted media command; starting at -1 lets transition 0 pass.
     * Lower ids are stale, equal ids are allowed, and surface commands read it but never raise it.
     */
    private long latestTransitionId = -1L;
    /**
     * Null makes prefetch answer PREFETCH_UNAVAILABLE and skips the pause and cancel calls
     * elsewhere.
     */
    private MediaPrefetcher mediaPrefetcher;

    /** Attaches an optional prefetcher used by the prefetch command. */
    public synchronized ShortDramaPlayerBridge withMediaPrefetcher(
            MediaPrefetcher prefetcher) {
        // Replaces any earlier prefetcher, and null detaches it; returning this lets it chain
        // after a factory.
        mediaPrefetcher = prefetcher;
        return this;
    }

    public synchronized boolean mediaPrefetchSupported() {
        return mediaPrefetcher != null;
    }

    /**
     * Shared by every public constructor and factory. A null hostVersion is stored as an empty
     * string, while sdkVersion is kept as given, possibly null.
     */
    private ShortDramaPlayerBridge(
            boolean supported,
            RuntimeStatus runtimeStatus,
            String hostVersion,
            String sdkVersion,
            boolean preloadSupported,
            AliyunPlayerAdapter.BackendFactory backendFactory
    ) {
        this.supported = supported;
        this.runtimeStatus = runtimeStatus;
        this.preloadSupported = preloadSupported;
        this.sdkVersion = sdkVersion;
        this.hostVersion = hostVersion == null ? "" : hostVersion;
        // The pool gets a callback that revokes a token's media rights through audioOwner, so the
        // pool can drop audio rights for a player itself. audioOwner is set by its field
        // initializer before this body runs.
        this.playerPool = new PlayerPool(
                backendFactory,
                token -> audioOwner.revokeMedia(token)
        );
    }

    /**
     * supported drives everything here: it also becomes readiness and preload support, with NONE
     * or DISABLED as the reason and no SDK version.
     */
    public ShortDramaPlayerBridge(
            boolean supported,
            String hostVersion,
            AliyunPlayerAdapter.BackendFactory backendFactory
    ) {
        this(supported, immutableStatus(supported, supported ? "NONE" : "DISABLED"),
                hostVersion, null, supported, backendFactory);
    }

    /**
     * Same as the overload below with preload support off.
     */
    public static ShortDramaPlayerBridge sdkBackend(
            String hostVersion,
            String sdkVersion,
            boolean ready,
            String unavailableReason,
            AliyunPlayerAdapter.BackendFactory factory
    ) {
        return sdkBackend(hostVersion, sdkVersion, ready, unavailableReason, false, factory);
    }

    /**
     * Always marks the bridge supported; ready chooses between reason NONE and the caller's
     * unavailableReason, which rejected media and surface commands report while the bridge is not
     * ready.
     */
    public static ShortDramaPlayerBridge sdkBackend(
            String hostVersion,
            String sdkVersion,
            boolean ready,
            String unavailableReason,
            boolean preloadSupported,
            AliyunPlayerAdapter.BackendFactory factory
    ) {
        return new ShortDramaPlayerBridge(true,
                immutableStatus(ready, ready ? "NONE" : unavailableReason),
                hostVersion, sdkVersion, preloadSupported, factory);
    }

    /**
     * Takes a RuntimeStatus object instead of fixed flags, so readiness is read from it again on
     * every request and grantAudioLease call.
     */
    public static ShortDramaPlayerBridge sdkBackend(
            String hostVersion,
            String sdkVersion,
            RuntimeStatus runtimeStatus,
            boolean preloadSupported,
            AliyunPlayerAdapter.BackendFactory factory
    ) {
        return new ShortDramaPlayerBridge(true, runtimeStatus,
                hostVersion, sdkVersion, preloadSupported, factory);
    }

    /**
     * Unsupported and never ready, with the unavailable backend factory; getCapabilities still
     * succeeds and reports DISABLED, and every media command that passes validation is rejected
     * with DISABLED.
     */
    public static ShortDramaPlayerBridge disabled(String hostVersion) {
        return new ShortDramaPlayerBridge(
                false, immutableStatus(false, "DISABLED"), hostVersion, null, false,
                AliyunPlayerAdapter.unavailableBackendFactory());
    }

    public synchronized void updateHostTrust(boolean shortDramaContainer, boolean trustedPage) {
        boolean wasTrusted = this.shortDramaContainer && this.trustedPage;
        boolean nowTrusted = shortDramaContainer && trustedPage;
        this.shortDramaContainer = shortDramaContainer;
        this.trustedPage = trustedPage;
        // Only going from fully trusted to not trusted tears the page down; staying untrusted or
        // gaining trust leaves players and caches alone. Example: container and page both true,
        // then page false, runs resetPage.
        if (wasTrusted && !nowTrusted) resetPage();
    }

    /**
     * Checks run in a fixed order, and their results are cached differently. The trust and
     * request-id rejections are returned uncached, surface results are never cached, and every
     * other outcome is stored under the request id. A repeat with that id therefore gets the same
     * Ack without re-running side effects, and a media command that reaches the end unaccepted
     * reports STALE_COMMAND.
     */
    public synchronized Ack request(Command command) {
        // Used only for the two uncached rejections below; Ack turns a null id into an empty
        // string.
        String requestId = command == null ? "" : command.requestId;
        // Trust is checked before validity, so even a null command from an untrusted host gets
        // UNTRUSTED_ORIGIN.
        if (!shortDramaContainer || !trustedPage) {
            return Ack.rejected(requestId, "UNTRUSTED_ORIGIN");
        }
        if (command == null || isBlank(command.requestId)) {
            return Ack.rejected(requestId, "INVALID_COMMAND");
        }
        // Replay is looked up before any further validation, so a repeated id returns the first
        // answer even if the new command differs.
        Ack replay = recentAcks.get(command.requestId);
        if (replay != null) return replay;

        if (isBlank(command.command)) {
            return remember(command.requestId, Ack.rejected(command.requestId, "INVALID_COMMAND"));
        }
        if (!command.envelopeValid) {
            return remember(command.requestId, Ack.rejected(command.requestId, "INVALID_COMMAND"));
        }
        if (command.protocolVersion != PROTOCOL_VERSION) {
            return remember(command.requestId,
                    Ack.rejected(command.requestId, "UNSUPPORTED_PROTOCOL"));
        }
        // The handshake needs no token, session or transition id and is not blocked by readiness,
        // which it reports in the capabilities instead. Another getCapabilities with a new id sets
        // handshakeComplete again.
        if ("getCapabilities".equals(command.command)) {
            if (!isCapabilitiesPayloadValid(command.payload)) {
                return remember(command.requestId,
                        Ack.rejected(command.requestId, "INVALID_COMMAND"));
            }
            handshakeComplete = true;
            return remember(command.requestId, new Ack(command.requestId, true, null,
                    new Capabilities(
                            supported, runtimeStatus.ready(),
                            runtimeStatus.unavailableReason(), hostVersion,
                            sdkVersion, preloadSupported
                    )));
        }
        // Surface commands leave here for their own checks; any other unknown name gets
        // UNSUPPORTED_COMMAND even before the handshake check.
        if (!MEDIA_COMMANDS.contains(command.command)) {
            if (SURFACE_COMMANDS.contains(command.command)) {
                return surfaceGesture(command);
            }
            return remember(command.requestId,
                    Ack.rejected(command.requestId, "UNSUPPORTED_COMMAND"));
        }
        if (!handshakeComplete) {
            return remember(command.requestId,
                    Ack.rejected(command.requestId, "HANDSHAKE_REQUIRED"));
        }
        if (!runtimeStatus.ready()) {
            return remember(command.requestId,
                    Ack.rejected(command.requestId, runtimeStatus.unavailableReason()));
        }
        // Payload rules differ per command name and live in isMediaPayloadValid; token validity is
        // decided by Token.isValid.
        if (command.transitionId == null
                || command.transitionId < 0
                || command.token == null
                || !command.token.isValid()
                || !isMediaPayloadValid(command)) {
            return remember(command.requestId, Ack.rejected(command.requestId, "INVALID_COMMAND"));
        }

        // Binding happens only after every validity check, so an invalid command cannot bind the
        // session. Example: the first valid command with session p1 binds p1, and a later p2
        // command is STALE_COMMAND.
        if (boundPageSessionId == null) boundPageSessionId = command.token.pageSessionId;
        if (!boundPageSessionId.equals(command.token.pageSessionId)) {
            return remember(command.requestId, Ack.rejected(command.requestId, "STALE_COMMAND"));
        }
        // Strictly lower only: with latest 5, transition 5 passes and 4 is stale. No rejection
        // changes latestTransitionId.
        if (command.transitionId < latestTransitionId) {
            return remember(command.requestId, Ack.rejected(command.requestId, "STALE_COMMAND"));
        }

        boolean accepted;
        switch (command.command) {
            case "prepare":
                // Pause prefetch work before preparing a player.
                if (mediaPrefetcher != null) mediaPrefetcher.pause();
                // prepare calls neither setTransitionId nor audioOwner; the pool's result alone
                // decides acceptance.
                accepted = playerPool.prepare(command.token,
                        command.payload.media, command.payload.intent,
                        command.transitionId);
                break;
            case "activate":
                // activate is refused during any host interruption, before the pool is consulted.
                if (!hostAudioInterruptions.isEmpty()) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "HOST_AUDIO_INTERRUPTED"));
                }
                if (!playerPool.contains(command.token)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                // The pool judges expiry against the current wall clock, apart from the
                // expiresAtMs check made when the media was validated.
                if (playerPool.sourceExpired(command.token, System.currentTimeMillis())) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "SOURCE_EXPIRED"));
                }
                // Captured before any lease or pool change, so the player being replaced is known
                // when its audio is stopped and its media revoked below.
                PlayerSession.Token replacedOwner =
                        playerPool.replacesCurrent(command.token)
                        ? playerPool.currentToken() : null;
                // An already valid lease is reused, otherwise a grant tagged with the transition
                // id is tried; false from both ends in AUDIO_LEASE_INVALID.
                boolean transferredAudio = audioOwner.canPlay(
                        command.token, command.payload.audioLeaseId)
                        || audioOwner.grant(
                                command.token, command.payload.audioLeaseId,
                                command.transitionId);
                // If the pool refuses the transition id, the lease is revoked and the command is
                // stale, before any player audio is touched.
                if (transferredAudio && !playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    audioOwner.revoke(
                            command.token, command.payload.audioLeaseId);
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                // Stop the replaced player's audio before activating the new one.
                if (transferredAudio
                        && replacedOwner != null
                        && !isBlank(audioOwner.ownerLeaseId())) {
                    playerPool.stopAudio(replacedOwner, audioOwner.ownerLeaseId());
                }
                // Short-circuit: without audio rights, the pool's activate is never called.
                accepted = transferredAudio
                        && playerPool.activate(
                                command.token, command.payload.intent,
                                command.payload.audioLeaseId);
                // The replaced player loses its media rights only after the new player has
                // activated.
                if (accepted && replacedOwner != null) {
                    audioOwner.revokeMedia(replacedOwner);
                }
                // Every activate failure, a pool refusal included, is reported as
                // AUDIO_LEASE_INVALID, and latestTransitionId is not raised.
                if (!accepted) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "AUDIO_LEASE_INVALID"));
                }
                break;
            case "setIntent":
                // Only audible intents, play true with muted not true, are blocked by an
                // interruption; muted or paused intents still pass.
                if (command.payload.intent.requestsAudio()
                        && !hostAudioInterruptions.isEmpty()) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "HOST_AUDIO_INTERRUPTED"));
                }
                if (!playerPool.contains(command.token)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                // A duplicate/wrong-owner request must never become audible or
                // leave a newly granted owner behind.
                boolean granted = command.payload.intent.requestsAudio()
                        && !audioOwner.canPlay(command.token, command.payload.audioLeaseId)
                        && audioOwner.grant(command.token, command.payload.audioLeaseId,
                                command.transitionId);
                // Checked again after the optional grant: a token that neither held the lease nor
                // could obtain it is rejected here.
                if (command.payload.intent.requestsAudio()
                        && !audioOwner.canPlay(command.token, command.payload.audioLeaseId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "AUDIO_LEASE_INVALID"));
                }
                // A play intent for a player not yet activated is handled as an activation that
                // may replace the current player, much like activate; play is non-null because
                // intent.isValid passed.
                boolean replacesOwner = command.payload.intent.play
                        && !playerPool.isActivated(command.token);
                PlayerSession.Token replaced =
                        replacesOwner && playerPool.replacesCurrent(command.token)
                        ? playerPool.currentToken() : null;
                // Expiry matters only on the activation path; an intent change on an activated
                // player skips this check.
                if (replacesOwner
                        && playerPool.sourceExpired(
                                command.token, System.currentTimeMillis())) {
                    if (granted) {
                        // Roll back the lease granted above.
                        audioOwner.revoke(
                                command.token, command.payload.audioLeaseId);
                    }
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "SOURCE_EXPIRED"));
                }
                // Applies to both paths; any lease granted above is revoked so a stale command
                // leaves no new audio owner behind.
                if (!playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    if (granted) {
                        // Roll back the lease granted above.
                        audioOwner.revoke(
                                command.token, command.payload.audioLeaseId);
                    }
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                if (replacesOwner
                        && replaced != null
                        && !isBlank(audioOwner.ownerLeaseId())) {
                    playerPool.stopAudio(replaced, audioOwner.ownerLeaseId());
                }
                // A false result from either pool call falls through to the generic STALE_COMMAND
                // ack at the end.
                accepted = replacesOwner
                        ? playerPool.activate(command.token, command.payload.intent,
                                command.payload.audioLeaseId)
                        : playerPool.setIntent(command.token, command.payload.intent,
                                command.payload.audioLeaseId);
                if (accepted && replaced != null) {
                    audioOwner.revokeMedia(replaced);
                }
                if (!accepted && granted) {
                    // Fail closed; never leave a newly granted lease behind.
                    audioOwner.revoke(command.token, command.payload.audioLeaseId);
                }
                break;
            case "preload":
                // preloadSupported is fixed at construction and is what getCapabilities reports as
                // preload.
                if (!preloadSupported) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "PRELOAD_UNAVAILABLE"));
                }
                if (!playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                // Budget and duration are known to be positive from isMediaPayloadValid.
                accepted = playerPool.preload(command.token,
                        command.payload.media, command.payload.budgetBytes,
                        command.payload.maxDurationMs);
                break;
            case "prefetch":
                // No fallback: prefetch is refused without a prefetcher or
                // while host audio is interrupted.
                if (mediaPrefetcher == null || !hostAudioInterruptions.isEmpty()) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "PREFETCH_UNAVAILABLE"));
                }
                // Unlike the pool commands, prefetch neither calls setTransitionId nor checks that
                // the pool holds the token; maxDurationMs is at most 1500 here.
                accepted = mediaPrefetcher.load(
                        command.payload.media, command.payload.maxDurationMs);
                break;
            case "cancelPreload":
                if (!playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                accepted = playerPool.cancelPreload(command.token);
                break;
            case "stopAudio":
                // Only the current lease holder may stop audio, and the lease is revoked only
                // after the pool confirms the stop.
                if (!audioOwner.canPlay(command.token, command.payload.audioLeaseId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "AUDIO_LEASE_INVALID"));
                }
                if (!playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                accepted = playerPool.stopAudio(command.token, command.payload.audioLeaseId);
                if (accepted) audioOwner.revoke(command.token, command.payload.audioLeaseId);
                break;
            case "release":
                if (!playerPool.setTransitionId(
                        command.token, command.transitionId)) {
                    return remember(command.requestId,
                            Ack.rejected(command.requestId, "STALE_COMMAND"));
                }
                accepted = playerPool.release(command.token);
                // A released player also loses its media rights in audioOwner.
                if (accepted) audioOwner.revokeMedia(command.token);
                break;
            default:
                accepted = false;
                break;
        }
        if (accepted) {
            // Math.max keeps the value from falling; with latest 7, an accepted command with id 7
            // leaves it at 7.
            latestTransitionId = Math.max(latestTransitionId, command.transitionId);
        }
        return remember(command.requestId, accepted
                ? Ack.accepted(command.requestId)
                : Ack.rejected(command.requestId, "STALE_COMMAND"));
    }

    /**
     * Package-level access to the shared lease owner; unlike the public methods it is not
     * synchronized.
     */
    PlayerAudioOwner audioOwner() {
        return audioOwner;
    }

    /**
     * True only when some lease is held and candidate may play under that exact lease id; a blank
     * owner lease makes every candidate false.
     */
    public synchronized boolean ownsAudio(PlayerSession.Token candidate) {
        String leaseId = audioOwner.ownerLeaseId();
        return !isBlank(leaseId)
                && candidate != null
                && audioOwner.canPlay(candidate, leaseId);
    }

    /**
     * Grants an audio lease outside the H5 command protocol; no ack is recorded.
     */
    public synchronized boolean grantAudioLease(
            PlayerSession.Token token, String leaseId
    ) {
        // Same gates as an activate through request: trust, handshake, readiness, no interruption,
        // the bound session and a pooled token. With no bound session this returns false instead
        // of binding one.
        if (!runtimeStatus.ready()
                || !shortDramaContainer
                || !trustedPage
                || !handshakeComplete
                || !hostAudioInterruptions.isEmpty()
                || boundPageSessionId == null
                || token == null
                || !boundPageSessionId.equals(token.pageSessionId)
                || !playerPool.contains(token)) {
            return false;
        }
        // Uses the grant form without a transition id, and neither checks nor raises
        // latestTransitionId.
        return audioOwner.grant(token, leaseId);
    }

    /** Treats a lifecycle interruption as a host audio interruption. */
    public synchronized void onHostAudioInterrupted() {
        onHostAudioInterruptionStarted(HostAudioInterruption.LIFECYCLE);
    }

    public synchronized void onHostAudioInterruptionStarted(
            HostAudioInterruption reason
    ) {
        if (reason == null) return;
        // A kind already present stays once in the set, but the stop sequence below still runs
        // again.
        hostAudioInterruptions.add(reason);
        // Cancel prefetching, then stop audio and pause all players.
        if (mediaPrefetcher != null) mediaPrefetcher.cancel();
        // The owner lease is read before revokeAll clears it, since stopAllAudio needs it; pausing
        // runs even when no lease was held.
        String leaseId = audioOwner.ownerLeaseId();
        if (!isBlank(leaseId)) playerPool.stopAllAudio(leaseId);
        playerPool.pauseAllForHostInterruption();
        audioOwner.revokeAll();
    }

    public synchronized void onHostAudioInterruptionEnded(
            HostAudioInterruption reason
    ) {
        // Only lifts this kind's block; nothing is resumed or granted again, so audio needs a new
        // activate or setIntent once the set is empty. A null reason is ignored.
        if (reason != null) hostAudioInterruptions.remove(reason);
    }

    /**
     * Unlike a trust change through updateHostTrust, this always resets and leaves both flags
     * false, so later requests get UNTRUSTED_ORIGIN until updateHostTrust sets them again.
     */
    public synchronized void releaseAll() {
        resetPage();
        shortDramaContainer = false;
        trustedPage = false;
    }

    /**
     * Stops and releases the given player outside the command protocol.
     * Refuses when another lease currently owns audio.
     */
    public synchronized boolean emergencyStopAudio(PlayerSession.Token token) {
        // Needs trust and a pooled token, but not the handshake, readiness or the bound page
        // session.
        if (!shortDramaContainer || !trustedPage || token == null
                || !playerPool.contains(token)) {
            return false;
        }
        String leaseId = audioOwner.ownerLeaseId();
        // Three cases: another token owns audio, refuse; this token owns it, stop and revoke, then
        // release; no lease is held, release at once.
        if (!isBlank(leaseId) && !audioOwner.canPlay(token, leaseId)) return false;
        if (!isBlank(leaseId) && audioOwner.canPlay(token, leaseId)) {
            playerPool.stopAudio(token, leaseId);
            audioOwner.revoke(token, leaseId);
        }
        return playerPool.release(token);
    }

    /**
     * Full teardown: the next page must handshake again, may bind a new session and may start
     * transition ids from 0, and earlier request ids are no longer replayed because the ack cache
     * is emptied.
     */
    private void resetPage() {
        if (mediaPrefetcher != null) mediaPrefetcher.cancel();
        playerPool.releaseAll();
        audioOwner.reset();
        handshakeComplete = false;
        boundPageSessionId = null;
        latestTransitionId = -1L;
        recentAcks.clear();
    }

    /**
     * Repeats request's media checks in another order: payload shape comes first, so a bad payload
     * is INVALID_COMMAND even before a handshake. No ack here is cached, and acceptance never
     * raises latestTransitionId.
     */
    private Ack surfaceGesture(Command command) {
        boolean layoutCommand = "surfaceLayout".equals(command.command);
        // A layout payload needs exactly 7 fields and a valid layout; unlike the gesture check it
        // does not look at payload.present.
        boolean validPayload = layoutCommand
                ? command.payload != null
                        && command.payload.fieldCount == 7
                        && command.payload.layout != null
                        && command.payload.layout.isValid()
                : isSurfaceGesturePayloadValid(command);
        if (!validPayload) {
            return Ack.rejected(command.requestId, "INVALID_COMMAND");
        }
        if (!handshakeComplete) {
            return Ack.rejected(command.requestId, "HANDSHAKE_REQUIRED");
        }
        if (!runtimeStatus.ready()) {
            return Ack.rejected(command.requestId, runtimeStatus.unavailableReason());
        }
        if (command.transitionId == null
                || command.transitionId < 0
                || command.token == null
                || !command.token.isValid()) {
            return Ack.rejected(command.requestId, "INVALID_COMMAND");
        }
        // A surface command can bind the page session just as a media command does.
        if (boundPageSessionId == null) boundPageSessionId = command.token.pageSessionId;
        if (!boundPageSessionId.equals(command.token.pageSessionId)) {
            return Ack.rejected(command.requestId, "STALE_COMMAND");
        }
        if (command.transitionId < latestTransitionId) {
            return Ack.rejected(command.requestId, "STALE_COMMAND");
        }
        boolean accepted = layoutCommand
                ? playerPool.applySurfaceLayout(
                        command.token, command.payload.layout)
                : playerPool.applySurfaceGesture(
                        command.token, command.payload.gesture);
        // A pool refusal becomes GESTURE_TARGET_UNAVAILABLE, not STALE_COMMAND.
        return accepted
                ? Ack.accepted(command.requestId)
                : Ack.rejected(command.requestId, "GESTURE_TARGET_UNAVAILABLE");
    }

    /**
     * Overwrites any entry for the same id; request calls it only after the request id is known to
     * be non-blank.
     */
    private Ack remember(String requestId, Ack ack) {
        recentAcks.put(requestId, ack);
        return ack;
    }

    /**
     * The handshake payload must hold exactly one field, a non-blank h5Version.
     */
    private static boolean isCapabilitiesPayloadValid(Payload payload) {
        return payload != null
                && payload.present
                && payload.fieldCount == 1
                && !isBlank(payload.h5Version);
    }

    /**
     * fieldCount must lie between 3 and the 7 names in GESTURE_PAYLOAD_FIELDS, so 2 or 8 fails.
     */
    private static boolean isSurfaceGesturePayloadValid(Command command) {
        Payload payload = command.payload;
        return payload != null
                && payload.present
                && payload.gesture != null
                && payload.fieldCount >= 3
                && payload.fieldCount <= GESTURE_PAYLOAD_FIELDS.size()
                && payload.gesture.isValid();
    }

    /**
     * fieldCount must match each command exactly, so an extra or missing field rejects the command
     * even when the needed values are set.
     */
    private static boolean isMediaPayloadValid(Command command) {
        Payload payload = command.payload;
        if (payload == null || !payload.present) return false;
        switch (command.command) {
            case "prepare":
                // The media must belong to the token's episode; see Media.isValidFor.
                return payload.fieldCount == 2
                        && payload.media != null
                        && payload.media.isValidFor(command.token)
                        && payload.intent != null
                        && payload.intent.isValid();
            case "activate":
                return payload.fieldCount == 2
                        && payload.intent != null
                        && payload.intent.isValid()
                        && payload.audioLeaseProvided
                        && !isBlank(payload.audioLeaseId);
            case "setIntent":
                // The lease field must be present but its id may be blank; the id is only tested
                // later, when the intent requests audio.
                return payload.fieldCount == 2
                        && payload.intent != null
                        && payload.intent.isValid()
                        && payload.audioLeaseProvided;
            case "preload":
                return payload.fieldCount == 3
                        && payload.media != null
                        && payload.media.isValidFor(command.token)
                        && payload.budgetBytes != null
                        && payload.budgetBytes > 0
                        && payload.maxDurationMs != null
                        && payload.maxDurationMs > 0;
            case "prefetch":
                // Prefetch duration must be 1 to 1500 ms: 1500 passes, 0 and 1501 fail.
                return payload.fieldCount == 2
                        && payload.media != null
                        && payload.media.isValidFor(command.token)
                        && payload.maxDurationMs != null
                        && payload.maxDurationMs > 0
                        && payload.maxDurationMs <= 1500L;
            case "stopAudio":
                return payload.fieldCount == 1
                        && payload.audioLeaseProvided
                        && !isBlank(payload.audioLeaseId);
            case "cancelPreload":
            case "release":
                // No fields are allowed, yet payload must still be non-null and present.
                return payload.fieldCount == 0;
            default:
                return false;
        }
    }

    /**
     * Whitespace-only strings count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Fixed snapshot for the constructors that take plain flags; the sdkBackend overload taking a
     * RuntimeStatus does not use it.
     */
    private static RuntimeStatus immutableStatus(
            boolean ready, String reason) {
        return new RuntimeStatus() {
            @Override
            public boolean ready() {
                return ready;
            }

            @Override
            public String unavailableReason() {
                return reason;
            }
        };
    }

    /**
     * Playable source of kind url or vidAuth, with an expiry in epoch milliseconds as compared
     * with System.currentTimeMillis.
     */
    public static final class Source {
        public final String kind;
        public final String url;
        public final String format;
        public final String videoId;
        public final String playAuth;
        public final String regionId;
        public final Long expiresAtMs;

        public Source(
                String kind, String url, String format,
                String videoId, String playAuth, String regionId,
                Long expiresAtMs
        ) {
            this.kind = kind;
            this.url = url;
            this.format = format;
            this.videoId = videoId;
            this.playAuth = playAuth;
            this.regionId = regionId;
            this.expiresAtMs = expiresAtMs;
        }

        boolean isValid() {
            // A missing expiry is invalid, and the expiry must lie strictly after the moment of
            // the call.
            if (expiresAtMs == null || expiresAtMs <= System.currentTimeMillis()) {
                return false;
            }
            if ("url".equals(kind)) {
                // Only HTTPS URLs with a host and no user info are accepted.
                return isHttpsUrl(url)
                        && !isBlank(format);
            }
            // Any kind other than url or vidAuth is invalid.
            return "vidAuth".equals(kind)
                    && !isBlank(videoId)
                    && !isBlank(playAuth)
                    && !isBlank(regionId);
        }

        private static boolean isHttpsUrl(String value) {
            if (isBlank(value)) return false;
            try {
                URI uri = URI.create(value);
                return uri.getScheme() != null
                        && uri.getScheme().equalsIgnoreCase("https")
                        && !isBlank(uri.getHost())
                        && uri.getUserInfo() == null;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
    }

    /**
     * Read on every media or surface request; ready false rejects them with unavailableReason as
     * the error code.
     */
    public interface RuntimeStatus {
        boolean ready();
        String unavailableReason();
    }

    /**
     * Player state sent with prepare, activate and setIntent; the boxed fields let a missing value
     * show up as null.
     */
    public static final class PlaybackIntent {
        public final Boolean play;
        public final Boolean muted;
        public final Double rate;
        public final Long positionMs;
        public final Boolean seek;

        public PlaybackIntent(
                Boolean play,
                Boolean muted,
                Double rate,
                Long positionMs,
                Boolean seek
        ) {
            this.play = play;
            this.muted = muted;
            this.rate = rate;
            this.positionMs = positionMs;
            this.seek = seek;
        }

        /**
         * seek is not checked and may be null; every other field is required.
         */
        boolean isValid() {
            return play != null
                    && muted != null
                    && rate != null
                    && isSupportedRate(rate)
                    && positionMs != null
                    && positionMs >= 0;
        }

        /**
         * A null muted counts as unmuted, so play true with muted null requests audio.
         */
        boolean requestsAudio() {
            return Boolean.TRUE.equals(play) && !Boolean.TRUE.equals(muted);
        }

        /**
         * Exact double comparison against six rates: 1.25 passes, 1.2 and 0.75 fail.
         */
        private static boolean isSupportedRate(double value) {
            return value == 0.5
                    || value == 0.8
                    || value == 1.0
                    || value == 1.25
                    || value == 1.5
                    || value == 2.0;
        }
    }

    /**
     * Interruptions are tracked per kind, so ending one does not clear
     * another that is still active.
     */
    public enum HostAudioInterruption {
        LIFECYCLE,
        CALL,
        LIVE
    }

    /**
     * Called by the prefetch command; paused before prepare and cancelled on host interruption and
     * page reset.
     */
    public interface MediaPrefetcher {
        /** True when the prefetch was accepted. */
        boolean load(Media media, long maxDurationMs);
        /**
         * Unless overridden, pausing is the same as cancelling.
         */
        default void pause() {
            cancel();
        }

        void cancel();
    }

    /**
     * Episode description carried by prepare, preload and prefetch.
     */
    public static final class Media {
        public final String episodeId;
        public final String dramaId;
        public final String vodVideoId;
        public final String mediaRevision;
        public final String rendition;
        public final String sourcePolicy;
        public final Source source;
        public final boolean contentRectValid;

        public Media(
                String episodeId,
                String dramaId,
                String vodVideoId,
                String mediaRevision,
                String rendition,
                String sourcePolicy,
                Source source,
                boolean contentRectValid
        ) {
            this.episodeId = episodeId;
            this.dramaId = dramaId;
            this.vodVideoId = vodVideoId;
            this.mediaRevision = mediaRevision;
            this.rendition = rendition;
            this.sourcePolicy = sourcePolicy;
            this.source = source;
            this.contentRectValid = contentRectValid;
        }

        /**
         * Requires a url source, so a vidAuth source never passes here although Source.isValid
         * accepts it; source.isValid also checks expiry again, and the episode must equal the
         * token's.
         */
        boolean isValidFor(PlayerSession.Token token) {
            return token != null
                    && !isBlank(episodeId)
                    && episodeId.equals(token.episodeId)
                    && !isBlank(dramaId)
                    && !isBlank(vodVideoId)
                    && !isBlank(mediaRevision)
                    && !isBlank(rendition)
                    && !isBlank(sourcePolicy)
                    && source != null
                    && "url".equals(source.kind)
                    && source.isValid()
                    && contentRectValid;
        }
    }

    /**
     * Envelope as received; request decides all of its validity.
     */
    public static final class Command {
        public final int protocolVersion;
        public final String requestId;
        public final Long transitionId;
        public final String command;
        public final PlayerSession.Token token;
        public final Payload payload;
        /**
         * False makes request answer INVALID_COMMAND, though only after the replay lookup.
         */
        public final boolean envelopeValid;

        public Command(
                int protocolVersion,
                String requestId,
                Long transitionId,
                String command,
                PlayerSession.Token token,
                Payload payload
        ) {
            // Defaults envelopeValid to true.
            this(protocolVersion, requestId, transitionId, command, token, payload, true);
        }

        public Command(
                int protocolVersion,
                String requestId,
                Long transitionId,
                String command,
                PlayerSession.Token token,
                Payload payload,
                boolean envelopeValid
        ) {
            this.protocolVersion = protocolVersion;
            this.requestId = requestId;
            this.transitionId = transitionId;
            this.command = command;
            this.token = token;
            this.payload = payload;
            this.envelopeValid = envelopeValid;
        }
    }

    /**
     * One shape for all command payloads; fieldCount is the sender's field count, compared by the
     * validators apart from which Java fields are set.
     */
    public static final class Payload {
        public final boolean present;
        public final int fieldCount;
        public final String h5Version;
        public final Media media;
        public final PlaybackIntent intent;
        public final boolean audioLeaseProvided;
        public final String audioLeaseId;
        public final Long budgetBytes;
        public final Long maxDurationMs;
        public final Gesture gesture;
        public final SurfaceLayout layout;

        public Payload(
                boolean present,
                int fieldCount,
                String h5Version,
                Media media,
                PlaybackIntent intent,
                boolean audioLeaseProvided,
                String audioLeaseId,
                Long budgetBytes,
                Long maxDurationMs
        ) {
            // Defaults gesture and layout to null.
            this(
                    present, fieldCount, h5Version, media, intent,
                    audioLeaseProvided, audioLeaseId,
                    budgetBytes, maxDurationMs, null
            );
        }

        public Payload(
                boolean present,
                int fieldCount,
                String h5Version,
                Media media,
                PlaybackIntent intent,
                boolean audioLeaseProvided,
                String audioLeaseId,
                Long budgetBytes,
                Long maxDurationMs,
                Gesture gesture
        ) {
            // Defaults layout to null.
            this(
                    present,
                    fieldCount,
                    h5Version,
                    media,
                    intent,
                    audioLeaseProvided,
                    audioLeaseId,
                    budgetBytes,
                    maxDurationMs,
                    gesture,
                    null
            );
        }

        public Payload(
                boolean present,
                int fieldCount,
                String h5Version,
                Media media,
                PlaybackIntent intent,
                boolean audioLeaseProvided,
                String audioLeaseId,
                Long budgetBytes,
                Long maxDurationMs,
                Gesture gesture,
                SurfaceLayout layout
        ) {
            this.present = present;
            this.fieldCount = fieldCount;
            this.h5Version = h5Version;
            this.media = media;
            this.intent = intent;
            this.audioLeaseProvided = audioLeaseProvided;
            this.audioLeaseId = audioLeaseId;
            this.budgetBytes = budgetBytes;
            this.maxDurationMs = maxDurationMs;
            this.gesture = gesture;
            this.layout = layout;
        }
    }

    /**
     * Vertical drag update; offsets must stay within 20000 in either direction and settle time
     * within 0 to 2000 ms.
     */
    public static final class Gesture {
        private static final double MAX_OFFSET_PX = 20000.0;
        private static final long MAX_SETTLE_MS = 2000L;

        public final String phase;
        public final String axis;
        public final double primaryDy;
        public final Double incomingDy;
        public final String incomingEpisodeId;
        public final Long settleMs;
        public final boolean cancelled;

        public Gesture(
                String phase,
                String axis,
                double primaryDy,
                Double incomingDy,
                String incomingEpisodeId,
                Long settleMs,
                Boolean cancelled
        ) {
            this.phase = phase;
            this.axis = axis;
            this.primaryDy = primaryDy;
            this.incomingDy = incomingDy;
            this.incomingEpisodeId = incomingEpisodeId;
            this.settleMs = settleMs;
            // A null cancelled flag is stored as false.
            this.cancelled = Boolean.TRUE.equals(cancelled);
        }

        /**
         * Needs both an incoming offset and a non-blank incoming episode id; isValid does not
         * require either.
         */
        public boolean hasIncoming() {
            return incomingDy != null
                    && incomingEpisodeId != null
                    && !incomingEpisodeId.trim().isEmpty();
        }

        boolean isValid() {
            // Only phases begin, move and end, and only axis y, are accepted.
            if (!"begin".equals(phase)
                    && !"move".equals(phase)
                    && !"end".equals(phase)) {
                return false;
            }
            if (!"y".equals(axis)) return false;
            if (!finiteOffset(primaryDy)) return false;
            if (incomingDy != null && !finiteOffset(incomingDy)) {
                return false;
            }
            // settleMs is optional; when present, 0 and 2000 pass and 2001 fails.
            return settleMs == null
                    || (settleMs >= 0 && settleMs <= MAX_SETTLE_MS);
        }

        /**
         * NaN and infinities fail before the range test: 20000.0 passes, -20000.5 fails.
         */
        private static boolean finiteOffset(double value) {
            return Double.isFinite(value)
                    && Math.abs(value) <= MAX_OFFSET_PX;
        }
    }

    /**
     * Handshake answer; layoutProtocolVersion, preload, maxDecoders, gestureFollow and
     * gestureOwner all depend on supported.
     */
    public static final class Capabilities {
        public final String hostVersion;
        public final boolean supported;
        public final boolean ready;
        public final String unavailableReason;
        public final int layoutProtocolVersion;
        public final boolean preload;
        public final int maxDecoders;
        public final String sdkVersion;
        public final boolean gestureFollow;
        public final int gestureApiVersion;
        public final String gestureOwner;

        /**
         * Shortcut where supported also stands for ready and preload support, with NONE or
         * DISABLED as the reason and no SDK version.
         */
        Capabilities(boolean supported, String hostVersion) {
            this(supported, supported,
                    supported ? "NONE" : "DISABLED",
                    hostVersion, null, supported);
        }

        Capabilities(
                boolean supported,
                boolean ready,
                String unavailableReason,
                String hostVersion,
                String sdkVersion,
                boolean preloadSupported
        ) {
            this.hostVersion = hostVersion;
            this.supported = supported;
            this.ready = ready;
            this.unavailableReason = unavailableReason;
            // An unsupported host reports layout version 0, no preload, 0 decoders, no gesture
            // following and gesture owner h5; a supported one reports version 1, 2 decoders and
            // owner host.
            this.layoutProtocolVersion = supported
                    ? LAYOUT_PROTOCOL_VERSION : 0;
            this.preload = supported && preloadSupported;
            this.maxDecoders = supported ? 2 : 0;
            this.sdkVersion = sdkVersion;
            this.gestureFollow = supported;
            this.gestureApiVersion = GESTURE_API_VERSION;
            this.gestureOwner = supported ? "host" : "h5";
        }
    }

    /**
     * Reply to one request; capabilities is set only on an accepted getCapabilities.
     */
    public static final class Ack {
        public final String requestId;
        public final boolean accepted;
        public final String errorCode;
        public final Capabilities capabilities;

        private Ack(
                String requestId, boolean accepted,
                String errorCode, Capabilities capabilities
        ) {
            // A null id becomes an empty string, as for a null command in request.
            this.requestId = requestId == null ? "" : requestId;
            this.accepted = accepted;
            this.errorCode = errorCode;
            this.capabilities = capabilities;
        }

        static Ack accepted(String requestId) {
            return new Ack(requestId, true, null, null);
        }

        static Ack rejected(String requestId, String errorCode) {
            return new Ack(requestId, false, errorCode, null);
        }
    }
}
