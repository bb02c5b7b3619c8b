/*
 * Snapshot of the first remote peer's audio for each monitor tick; muted is null when there is no
 * publication.
 */
package cn.telrenix.im.livekit

internal data class RemoteAudioState(
    val peerPresent: Boolean,
    val subscribed: Boolean,
    val muted: Boolean?,
    val canResubscribe: Boolean,
)
