/*
 * Grants attempts while used stays below maximum; reset zeroes the count and may also change the
 * limit.
 */
package cn.telrenix.im.livekit

// Bounds the number of peer repair attempts.
class CallPeerRepairBudget(private var maximum: Int = 2) {
    var used = 0
        private set

    @Synchronized
    fun tryAcquire(): Boolean {
        if (used >= maximum) return false
        used++
        return true
    }

    @Synchronized
    fun reset(maximum: Int = this.maximum) {
        this.maximum = maximum
        used = 0
    }
}
