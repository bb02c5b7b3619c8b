/*
 * Turns the chosen publication into a stream of its track values.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Track?>.emitRemoteVideoTrack(
    lastTrackPub: TrackPublication?,
) {
    // A null publication yields a single null instead of no value, and emitAll suspends while a
    // track flow keeps emitting.
    emitAll(lastTrackPub?.let { it::track }?.flow ?: flowOf(null))
}
