/*
 * Renders the local participant's video into localVideoView, following whichever publication the
 * flow selects and whichever track that publication currently holds.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack
import io.livekit.android.util.flatMapLatestOrNull
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

private suspend fun VideoWaitingActivity.initMine3(videoTrackPubFlow: Flow<TrackPublication?>) {
        videoTrackPubFlow
                .flatMapLatestOrNull { it::track.flow }
                .collectLatest {
                    if (it is VideoTrack) {
                        // The renderer is added inside post, so it runs on the view's UI thread;
                        // collectLatest cancels pending work whenever a newer track arrives.
                        localVideoView.post { it.addRenderer(localVideoView) }
                    }
                }
    }
