/*
 * Runs one recovery at a time: begin claims the active slot, nextAttempt counts attempts inside
 * it, and finish releases the slot.
 */
package cn.telrenix.im.livekit

class CallRecoveryBudget(private val maximum: Int) {
    var used = 0
        private set
    private var active = false

    @Synchronized
    fun begin(): Boolean {
        if (active) return false
        active = true
        return true
    }

    @Synchronized
    fun nextAttempt(): Boolean {
        // used is never cleared, so the limit spans every recovery this object sees.
        if (!active || used >= maximum) return false
        used++
        return true
    }

    @Synchronized
    fun finish() {
        active = false
    }

    @Synchronized
    fun isActive(): Boolean = active
}
