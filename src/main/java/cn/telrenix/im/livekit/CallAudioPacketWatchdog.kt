/*
 * Detects audio that has stopped flowing. Callers feed in packet samples together with a
 * wall-clock time, and observe returns true once after the packet count has stayed unchanged for
 * long enough. The fields track the last sample, when the count last changed, and how many
 * unchanged samples have followed.
 */
package cn.telrenix.im.livekit

class CallAudioPacketWatchdog(
    private val timeoutMs: Long = 20_000,
    private val maxSampleGapMs: Long = 10_000
) {
    private var previous: CallAudioPacketSample? = null
    private var lastSampleAt = 0L
    private var progressAt = 0L
    private var samples = 0
    private var reported = false

    fun observe(sample: CallAudioPacketSample?, nowMs: Long): Boolean {
        val before = previous
        // A null sample, or one whose stats timestamp does not advance, clears the state and
        // reports nothing.
        if (sample == null || before != null && sample.timestampUs <= before.timestampUs) {
            reset()
            return false
        }
        // Tracking restarts on the first sample, on a gap outside 1..maxSampleGapMs since the last
        // sample, on a stream change, or on any change in the packet count.
        if (before == null || nowMs - lastSampleAt !in 1..maxSampleGapMs ||
            before.streamKey != sample.streamKey ||
            before.packets != sample.packets
        ) {
            progressAt = nowMs
            samples = 1
            reported = false
        } else {
            samples += 1
        }
        previous = sample
        lastSampleAt = nowMs

        // Firing needs at least 4 consecutive unchanged samples and timeoutMs since the last
        // restart. With the defaults, unchanged samples at 1000, 8000, 15000 and 22000 ms fire at
        // 22000.
        if (!reported && samples >= 4 && nowMs - progressAt >= timeoutMs) {
            // reported limits this to one true per unchanged stretch until tracking restarts.
            reported = true
            return true
        }
        return false
    }

    /**
     * lastSampleAt and progressAt are kept, but the next observe restarts tracking anyway because
     * previous is null.
     */
    fun reset() {
        previous = null
        samples = 0
        reported = false
    }
}
