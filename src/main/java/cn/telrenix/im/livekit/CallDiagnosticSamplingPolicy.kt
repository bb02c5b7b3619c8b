package cn.telrenix.im.livekit

class CallDiagnosticSamplingPolicy(private val intervalMs: Long = 15_000L) {
    private var lastState: String? = null
    private var lastAt = -1L

    // Reports at most every 2 s, and an unchanged state only once per interval.
    fun shouldReport(nowMs: Long, state: String): Boolean {
        val elapsed = nowMs - lastAt
        // A clock moving backwards skips the throttle and resets the baseline; lastAt -1 means the
        // first call always reports.
        if (lastAt >= 0 && nowMs >= lastAt && (elapsed < 2_000L || state == lastState && elapsed < intervalMs)) return false
        lastAt = nowMs
        lastState = state
        return true
    }
}
