package cn.telrenix.im.livekit

internal fun peerGraceAction(
    expectedDisconnection: Long,
    currentDisconnection: Long,
    connected: Boolean,
    peerPresent: Boolean,
): PeerGraceAction = when {
    // Cleanup or a newer disconnection has superseded this callback.
    expectedDisconnection == 0L || expectedDisconnection != currentDisconnection ->
        PeerGraceAction.SUPERSEDED
    // Recovery needs both the room connection and the peer; either missing ends the call.
    connected && peerPresent -> PeerGraceAction.RECOVERED
    else -> PeerGraceAction.END_CALL
}
