/*
 * A closed set of four outcome constants, in declared order.
 */
package cn.telrenix.im.livekit

internal enum class PeerAudioRecoveryResult {
    AUDIO_READY,
    ROOM_REPLACED,
    SUPERSEDED,
    FAILED,
}
