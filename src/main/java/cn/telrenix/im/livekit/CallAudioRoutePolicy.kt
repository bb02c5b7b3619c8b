/*
 * Picks an output route by the fixed priority bluetooth, wired, speaker, earpiece; restore keeps
 * the desired route while it is still available.
 */
package cn.telrenix.im.livekit

internal object CallAudioRoutePolicy {
    private val order = listOf("bluetooth", "wired", "speaker", "earpiece")
    fun preferred(available: Set<String>): String? = order.firstOrNull(available::contains)
    fun restore(desired: String?, available: Set<String>): String? =
        desired?.takeIf(available::contains) ?: preferred(available)
}
