/*
 * Turns one snapshot of remote audio state into calls on the shared readiness policy. When the
 * policy asks for recovery, it toggles the subscription off and on. shouldContinue is checked
 * again before each step, so a superseded call stops driving the policy or the subscription.
 */
package cn.telrenix.im.livekit

internal class CallRemoteAudioMonitor(private val policy: CallMediaReadinessPolicy) {
    fun observe(
        nowMs: Long,
        state: RemoteAudioState,
        shouldContinue: () -> Boolean,
        setSubscribed: (Boolean) -> Unit,
    ): CallMediaReadinessAction {
        if (!shouldContinue()) return CallMediaReadinessAction.NONE
        if (!state.peerPresent) {
            policy.onPeerDisconnected()
            return CallMediaReadinessAction.NONE
        }

        // Start the join clock once the peer is present.
        val connectedAction = policy.onPeerConnected(nowMs)
        policy.onRemoteAudioUnavailable(nowMs, state.muted)
        // Subscribed audio clears the stall clock and reports connected before any evaluation.
        if (state.subscribed) return policy.onRemoteAudioSubscribed()

        // Unsubscribe/subscribe asks LiveKit for a fresh stream.
        val action = policy.evaluate(nowMs)
        if (action == CallMediaReadinessAction.REQUEST_RECOVERY && shouldContinue()) {
            if (state.canResubscribe) {
                try {
                    setSubscribed(false)
                } finally {
                    // Resubscribing runs even if the unsubscribe throws, unless the call was
                    // superseded in between.
                    if (shouldContinue()) {
                        setSubscribed(true)
                    }
                }
            }
            return action
        }
        return connectedAction
    }
}
