/*
 * Feeds a collector a publication's muted state, or a single null when there is no publication.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Boolean?>.emitMutedState(publication: TrackPublication?) {
    if (publication == null) {
        // A null publication yields one null value, and then the emitAll completes.
        emitAll(flowOf(null))
    } else {
        emitAll(publication::muted.flow)
    }
}
