/*
 * Follows the track of whichever local video publication is current and feeds each value to the
 * handler from initMineHandler.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flatMapLatestOrNull
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * collectLatest cancels a still-running handler call when a newer track arrives.
 */
internal suspend fun VideoCallingActivity.collectLocalVideoTrack(
    videoTrackPubFlow: Flow<TrackPublication?>,
) = videoTrackPubFlow.flatMapLatestOrNull { it::track.flow }
    .collectLatest(initMineHandler())
