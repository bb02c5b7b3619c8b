/*
 * Attaches the remote participant's current video track, switching inner flows whenever the
 * selected publication changes.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.transformLatest
import io.livekit.android.room.track.TrackPublication

internal suspend fun VideoWaitingActivity.collectRemoteVideoA(videoTrackPubFlow: Flow<TrackPublication?>) {
            videoTrackPubFlow
                    .transformLatest { initRemote2FlatMapLatestOrNull1(it) }
                    .collectLatest {
                        // Non-video tracks and null both reach attachTargetVideo as null through
                        // the safe cast.
                        attachTargetVideo(it as? VideoTrack)
                    }
        }
