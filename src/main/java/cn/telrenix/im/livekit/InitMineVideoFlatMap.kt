/*
 * Turns an optional publication into a flow that follows its track property.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<Track?>.initMineVideoFlatMap(publication: TrackPublication?) {
    // Without a publication the step emits a single null, so downstream still gets a value.
    val emitAll = publication?.let { it::track.flow } ?: flowOf(null)
    emitAll(emitAll)
}
