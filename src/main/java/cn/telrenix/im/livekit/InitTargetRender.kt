/*
 * Feeds one flow of video track publications into two pipelines, so two collectors each follow the
 * track of the newest publication, or see null when there is none.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.initTargetRender(
    videoTrackPubFlow: Flow<TrackPublication?>,
    activity: LiveVideoReceivingActivity,
) {
    // This pipeline runs in a launched child coroutine, so it does not block. The second pipeline
    // below starts at once.
    videoTrackPubFlow
        .transformLatest { videoTrackTransform(it) }
        .let { flow -> launch { collectVideoTrack(flow, activity) } }

    // This pipeline is collected on the calling coroutine, so the function suspends until it ends.
    videoTrackPubFlow
        .transformLatest { videoTrackPublicationTransform(it) }
        .collectLatest(activity::collectLatestVideoTrack)
}
