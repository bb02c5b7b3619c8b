/*
 * Returns the connected duration in ms, or 0 if unconnected, unstamped or negative.
 */
package cn.telrenix.im.livekit

object CallConnectionEvidence {
    fun durationMs(peerConnected: Boolean, connectedAtMs: Long, nowMs: Long): Long =
        if (peerConnected && connectedAtMs > 0L) (nowMs - connectedAtMs).coerceAtLeast(0L) else 0L
}
