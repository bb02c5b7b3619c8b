/*
 * Remembers the last observed route and a route captured for later; restoring prefers the capture,
 * falls back to the policy, then clears the capture.
 */
package cn.telrenix.im.livekit

internal class CallAudioRouteState {
    private var desired: String? = null
    private var captured: String? = null
    val hasCapturedRoute get() = captured != null

    fun observe(selected: String?) { desired = selected }
    /**
     * A null selection captures the last observed route instead.
     */
    fun capture(selected: String?) { captured = selected ?: desired }
    fun restore(available: Set<String>): String? =
        CallAudioRoutePolicy.restore(captured ?: desired, available)?.also { selected ->
            captured = null
            desired = selected
        }
}
