/*
 * Drives the target and local video render views from a stream of track publications. run starts a
 * child coroutine that hands the publication's track to collectTargetFlow, then collects the muted
 * state in the caller's coroutine, so it suspends until cancelled. flatMapLatest drops the
 * previous publication whenever a new one arrives.
 */
package cn.telrenix.im.livekit

import android.view.View
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

private class TargetRenderCollector(
    private val videoTrackPubFlow: Flow<TrackPublication?>,
    private val activity: LiveVideoCallingActivity
) {
    suspend fun run(scope: CoroutineScope) {
        // A null publication maps to a single null, so the track collector sees no track.
        val targetTrackFlow = videoTrackPubFlow.flatMapLatest { participant ->
            participant?.let {
                it::track.flow
            } ?: flowOf(null)
        }

        scope.launch { targetTrackFlow.collectTargetFlow(activity) }
        videoTrackPubFlow.flatMapLatest { participant ->
            participant?.let {
                it::muted.flow
            } ?: flowOf(null)
        }.collectLatest { muted ->
            if (muted == true) {
                // A showModal of 0 hides targetRender; any other value hides the render from
                // getMineRender instead.
                if (activity.showModal == 0) {
                    activity.wkVBinding.targetRender.visibility = View.INVISIBLE
                } else {
                    activity.getMineRender()?.visibility = View.INVISIBLE
                }
            } else {
                if (activity.showModal != 0) {
                    activity.getMineRender()?.visibility = View.VISIBLE
                } else {
                    activity.wkVBinding.targetRender.visibility = View.VISIBLE
                    // collectLatest cancels this delay if a new muted value arrives first.
                    delay(100)
                    activity.getMineRender()?.visibility = View.VISIBLE
                }
            }
        }
    }
}
