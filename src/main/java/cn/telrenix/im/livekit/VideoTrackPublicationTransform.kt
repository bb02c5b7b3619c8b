/*
 * Turns a nullable publication into a flow of its track. With no publication it emits a single
 * null. Otherwise it emits each value of the track property as it changes.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Track?>.videoTrackPublicationTransform(
    publication: TrackPublication?,
) {
    val nextFlow = if (publication == null) {
        flowOf(null)
    } else {
        publication::track.flow
    }
    // This call suspends until nextFlow ends, or until transformLatest cancels it because a newer
    // publication arrived.
    emitAll(nextFlow)
}
