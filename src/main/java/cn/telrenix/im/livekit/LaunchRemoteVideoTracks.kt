/*
 * Turns the publication flow into a flow of the newest publication's track, and starts the
 * activity's collector on it.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchRemoteVideoTracks(
    videoTrackPubFlow: Flow<TrackPublication>,
    activity: VideoCallingActivity,
) {
    val remoteVideoFlow = videoTrackPubFlow.flatMapLatestOrNull { pub -> pub::track.flow }
    // Returns at once; the collection goes on inside the receiver scope.
    launch {
        activity.collectRemoteVideoTracks(remoteVideoFlow)
    }
}
