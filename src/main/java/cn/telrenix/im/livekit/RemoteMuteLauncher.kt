package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Maps the remote video publication to its muted state and launches a collector
 * for it in this scope.
 */
internal fun CoroutineScope.launchRemoteMute(
    videoTrackPubFlow: Flow<TrackPublication?>,
    activity: VideoWaitingActivity,
) {
    // A null publication yields one null instead of a stale value, and switching publications
    // cancels the previous mute observation.
    val mutedStateFlow: Flow<Boolean?> = videoTrackPubFlow.flatMapLatestOrNull { videoTrackPub ->
        videoTrackPub::muted.flow
    }
    // The collector runs in this scope, so it stops when the scope is cancelled.
    launch { activity.collectMutedState(mutedStateFlow) }
}
