package cn.telrenix.im.livekit

/**
 * Tracks whether the remote peer's audio ever arrived and whether it later stalled, asking for at
 * most one recovery per phase. All methods are synchronized on the instance.
 */
class CallMediaReadinessPolicy(private var timeoutMs: Long = 8_000L) {
    private var peerConnectedAtMs: Long? = null
    private var missingSinceMs: Long? = null
    private var remoteAudioReady = false
    private var peerMuted = false
    private var initialRecoveryRequested = false
    private var dropoutRecoveryRequested = false
    private var stopped = false
    private var sharedRecoveryBudget = false

    @Synchronized
    fun configure(timeoutMs: Long) {
        this.timeoutMs = timeoutMs
        // Once configured, recovery flags can be cleared on room replacement and fresh
        // subscriptions; the default-constructed policy keeps them for its whole life.
        sharedRecoveryBudget = true
        reset()
    }

    @Synchronized
    fun onPeerConnected(nowMs: Long): CallMediaReadinessAction {
        if (stopped) return CallMediaReadinessAction.NONE
        // Only the first connection sets the join clock; repeated calls keep the original time, so
        // the timeout is measured from the earliest sighting.
        if (peerConnectedAtMs == null) peerConnectedAtMs = nowMs
        return if (remoteAudioReady) CallMediaReadinessAction.MARK_CONNECTED else CallMediaReadinessAction.NONE
    }

    @Synchronized
    fun onRemoteAudioSubscribed(): CallMediaReadinessAction {
        if (stopped) return CallMediaReadinessAction.NONE
        remoteAudioReady = true
        // Join recovery is a different fault from a later stall; with a shared
        // budget a fresh subscription allows another dropout recovery.
        if (sharedRecoveryBudget) {
            dropoutRecoveryRequested = false
        }
        missingSinceMs = null
        return CallMediaReadinessAction.MARK_CONNECTED
    }

    @Synchronized
    fun onRemoteAudioUnavailable(nowMs: Long, muted: Boolean?) {
        if (stopped) return
        val nextMuted = muted ?: peerMuted
        // A mute is an intentional pause in delivery, not evidence that the
        // recipient is stuck. Reset the stall clock when it ends.
        if (peerMuted && !nextMuted && !remoteAudioReady && peerConnectedAtMs != null) {
            peerConnectedAtMs = nowMs
        }
        peerMuted = nextMuted
        // A null mute state keeps the last known value. The dropout clock only starts once audio
        // was ready, and keeps its first timestamp while audio stays missing.
        if (nextMuted || peerConnectedAtMs == null) {
            missingSinceMs = null
        } else if (remoteAudioReady && missingSinceMs == null) {
            missingSinceMs = nowMs
        }
    }

    // Clears peer presence; the next connection starts a fresh join clock.
    @Synchronized
    fun onPeerDisconnected() {
        peerConnectedAtMs = null
        missingSinceMs = null
        peerMuted = false
    }

    @Synchronized
    fun evaluate(nowMs: Long, canRecover: Boolean = true): CallMediaReadinessAction {
        if (stopped || peerMuted || !canRecover) return CallMediaReadinessAction.NONE
        if (peerConnectedAtMs == null) return CallMediaReadinessAction.NONE
        // Before audio is ready the join time is the reference; afterwards the dropout time is.
        val since = if (remoteAudioReady) missingSinceMs else peerConnectedAtMs
        if (since == null) return CallMediaReadinessAction.NONE
        val requested = if (remoteAudioReady) dropoutRecoveryRequested else initialRecoveryRequested
        // Example: since 1,000 and timeout 8,000 fires at 9,000 or later, once per phase until a
        // flag is cleared.
        if (requested || nowMs - since < timeoutMs) return CallMediaReadinessAction.NONE
        if (remoteAudioReady) {
            dropoutRecoveryRequested = true
        } else {
            initialRecoveryRequested = true
        }
        return CallMediaReadinessAction.REQUEST_RECOVERY
    }

    @Synchronized
    fun stop() {
        // The recovery flags survive stop; only reset clears stopped.
        stopped = true
        peerConnectedAtMs = null
        missingSinceMs = null
    }

    @Synchronized
    fun isPeerMuted(): Boolean = peerMuted

    // A replaced room drops all peer and audio state; with a shared budget the
    // recovery flags are cleared as well.
    @Synchronized
    fun onRoomReplaced() {
        if (stopped) return
        if (sharedRecoveryBudget) {
            initialRecoveryRequested = false
            dropoutRecoveryRequested = false
        }
        peerConnectedAtMs = null
        remoteAudioReady = false
        missingSinceMs = null
        peerMuted = false
    }

    @Synchronized
    fun reset() {
        peerConnectedAtMs = null
        remoteAudioReady = false
        missingSinceMs = null
        peerMuted = false
        initialRecoveryRequested = false
        dropoutRecoveryRequested = false
        stopped = false
    }
}
