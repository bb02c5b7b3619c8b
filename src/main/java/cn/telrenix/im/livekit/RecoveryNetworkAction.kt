/*
 * A closed set of three action constants, in declared order.
 */
package cn.telrenix.im.livekit

internal enum class RecoveryNetworkAction {
    WAIT,
    ATTEMPT,
    EXPIRED,
}
