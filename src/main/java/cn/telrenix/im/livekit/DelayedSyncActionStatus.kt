/*
 * Refreshes the call buttons after a pause, unless the activity is finishing or destroyed.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.delay

internal suspend fun LiveVideoCallingActivity.delayedSyncActionStatus(delayMs: Long) {
    delay(delayMs)
    if (!isFinishing && !isDestroyed) {
        syncActionStatus()
    }
}
