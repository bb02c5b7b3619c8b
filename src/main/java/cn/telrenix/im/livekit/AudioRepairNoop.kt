/*
 * Suspending helper that reports no audio repair by always returning false.
 */
package cn.telrenix.im.livekit

private suspend fun noAudioRepairResult(): Boolean = false
