/*
 * A closed set of three action constants, in declared order.
 */
package cn.telrenix.im.livekit

internal enum class PeerGraceAction {
    SUPERSEDED,
    RECOVERED,
    END_CALL,
}
