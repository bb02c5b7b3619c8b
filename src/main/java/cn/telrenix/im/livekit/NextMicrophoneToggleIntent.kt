/*
 * After a failed operation, keeps the desired state so it is retried; otherwise flips it.
 */
package cn.telrenix.im.livekit

internal fun nextMicrophoneToggleIntent(currentDesired: Boolean, lastOperationFailed: Boolean): Boolean =
    if (lastOperationFailed) currentDesired else !currentDesired
