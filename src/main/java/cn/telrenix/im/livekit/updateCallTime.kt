/*
 * Writes the formatted call time into the activity's call-time text view, and skips the write once
 * the coroutine is cancelled.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.updateCallTime(
    activity: LiveVideoReceivingActivity,
    formate: String,
) {
    if (isActive) {
        activity.wkVBinding.tvCallTime.text = formate
    }
}
