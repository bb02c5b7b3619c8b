package cn.telrenix.im.livekit

/** Says when the room has been away from CONNECTED for [timeoutMs] without coming back. */
internal class CallTransportWatchdog(private val timeoutMs: Long) {
    private var lostAt: Long? = null

    fun timedOut(connected: Boolean, nowMs: Long): Boolean {
        if (connected) {
            lostAt = null
            return false
        }
        // The first disconnected call stamps lostAt. For example, with a timeout of 10000 and a
        // loss at 1000, the result is true from 11000 on.
        val since = lostAt ?: nowMs.also { lostAt = it }
        return nowMs - since >= timeoutMs
    }
}
