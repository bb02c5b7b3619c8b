/*
 * Gates reconnect attempts inside a fixed window that starts at startedAtMs. The network must stay
 * validated for settlingMs, and attempts are spaced by retryDelayMs. Callers poll action and
 * report each attempt through attemptStarted, which drives the spacing.
 */
package cn.telrenix.im.livekit

class CallRecoveryWindow(
    startedAtMs: Long,
    private val durationMs: Long = 30_000L,
    private val settlingMs: Long = 1_000L,
    private val retryDelayMs: Long = 2_000L,
) {
    private val deadlineMs = startedAtMs + durationMs
    private var validatedSinceMs: Long? = null
    private var lastAttemptMs: Long? = null

    fun remainingMs(nowMs: Long): Long = (deadlineMs - nowMs).coerceAtLeast(0)

    fun action(validated: Boolean, nowMs: Long): RecoveryNetworkAction {
        if (remainingMs(nowMs) == 0L) return RecoveryNetworkAction.EXPIRED
        if (!validated) {
            // Losing validation restarts the settling clock.
            validatedSinceMs = null
            return RecoveryNetworkAction.WAIT
        }
        val validatedAt = validatedSinceMs ?: nowMs.also { validatedSinceMs = it }
        if (nowMs - validatedAt < settlingMs) return RecoveryNetworkAction.WAIT
        val lastAttempt = lastAttemptMs
        // Example: an attempt at 5000 with the default 2000 delay gives WAIT until 7000.
        if (lastAttempt != null && nowMs - lastAttempt < retryDelayMs) return RecoveryNetworkAction.WAIT
        return RecoveryNetworkAction.ATTEMPT
    }

    fun attemptStarted(nowMs: Long) {
        lastAttemptMs = nowMs
    }
}
