/*
 * Connects publication changes to the own video view, one step at a time, in a coroutine started
 * on the receiver scope.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

fun CoroutineScope.initMineVideoLaunch(
    videoTrackPubFlow: Flow<TrackPublication?>,
    activity: VideoCallingActivity
) {
    // When a newer publication arrives, transformLatest drops the older publication's track flow.
    val videoTrackFlow = videoTrackPubFlow.transformLatest(::initMineVideoFlatMap)
    // Collection runs in a child coroutine, so this function returns without waiting for it.
    launch { initMineVideoCollect(videoTrackFlow, activity) }
}
