/*
 * Tracks which room a call's audio repair applies to, together with budgets for repair requests,
 * repair responses and room replacements. reset binds a new room and refills every budget, while
 * stop marks the session stale. isCurrent gates responding and replacing, so a superseded or
 * stopped room can no longer act. microphoneOperationId is incremented on every reset and stop.
 */
package cn.telrenix.im.livekit

internal class CallAudioRepairSession<R : Any> {
    var room: R? = null
        private set
    private var stopped = false
    var microphoneDesiredEnabled = true
    val microphoneRetrier = MicrophonePublishRetrier()
    var microphoneOperationFailed = false
    var microphoneOperationId = 0L
    val requestBudget = CallPeerRepairBudget()
    val responseBudget = CallPeerRepairBudget()
    private val replacementBudget = CallPeerRepairBudget()
    fun reset(newRoom: R, maxReplacements: Int = 2) {
        room = newRoom
        stopped = false
        // The request and response budgets use their default reset, and only the replacement
        // budget takes maxReplacements, which defaults to 2.
        microphoneDesiredEnabled = true; microphoneOperationFailed = false; microphoneOperationId += 1; requestBudget.reset(); responseBudget.reset(); replacementBudget.reset(maxReplacements)
    }
    fun stop() { stopped = true; microphoneOperationId += 1 }
    /**
     * Uses identity (===), so an equal but distinct room object does not count as current.
     */
    fun isCurrent(expected: R) = !stopped && room === expected
    /** The sid of the peer's microphone track last subscribed; a failed subscription clears it. */
    var subscribedMicrophoneSid: String? = null
        private set
    fun markMicrophoneTrackSubscribed(sid: String) { subscribedMicrophoneSid = sid }
    fun markMicrophoneSubscriptionFailed(sid: String) { if (subscribedMicrophoneSid == sid) subscribedMicrophoneSid = null }
    /**
     * Responds only in a current single-voice call with exactly one peer whose non-blank id sent a
     * repair request while the microphone is wanted on; the budget check comes last in the &&
     * chain, so rejected messages never spend it.
     */
    fun tryRespond(
        expected: R, topic: String?, payload: ByteArray, sender: String?,
        peer: String?, singleVoice: Boolean, peerCount: Int
    ): Boolean = isCurrent(expected) && singleVoice && peerCount == 1 &&
        microphoneDesiredEnabled &&
        !sender.isNullOrBlank() && sender == peer &&
        CallAudioRepairProtocol.isRepairRequest(topic, payload) &&
        responseBudget.tryAcquire()
    fun replace(
        expected: R, create: () -> R, stopObservers: () -> Unit,
        activate: (R) -> Unit, release: (R) -> Unit
    ): R? {
        // Short-circuit order means a stale room never consumes a replacement.
        if (!isCurrent(expected) || !replacementBudget.tryAcquire()) return null
        val next = create()
        stopObservers()
        // The room is swapped before activating and releasing, so isCurrent(expected) is already
        // false for the old room when it is released.
        room = next
        activate(next)
        release(expected)
        return next
    }
}
