/*
 * Refreshes the call controls after a delay, skipping this once the activity is finishing or
 * destroyed.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.delay

internal suspend fun LiveVideoReceivingActivity.syncActionStatusLater(delayMs: Long) {
    delay(delayMs)
    if (!isFinishing && !isDestroyed) syncActionStatus()
}
