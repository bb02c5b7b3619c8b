/*
 * Launches a coroutine that hands the current local video track to the activity whenever the
 * publication or its track changes.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

fun CoroutineScope.collectMineVideo(
    videoTrackPubFlow: Flow<TrackPublication?>,
    activity: VideoWaitingActivity,
) {
    // The flow is cold; nothing runs until the launched coroutine collects it.
    val videoTrackFlow = videoTrackPubFlow
        .transformLatest { video ->
            // Follow the track of the current publication, null when there is none.
            video?.let {
                it::track.flow
                    .let { emitAll(it) }
            } ?: emit(null)
        }
    // launch returns at once, and cancelling the receiver scope stops the collection.
    launch {
        videoTrackFlow
            .collectLatest { videoTrack ->
                val track = (videoTrack as? VideoTrack)
                activity.attachMineVideo(track)
            }
    }
}
