/*
 * A closed set of four result constants, in declared order.
 */
package cn.telrenix.im.livekit

internal enum class ReconnectedMicrophoneResult {
    RESTORED,
    WAITING_FOR_SDK,
    DUPLICATE,
    SUPERSEDED,
}
