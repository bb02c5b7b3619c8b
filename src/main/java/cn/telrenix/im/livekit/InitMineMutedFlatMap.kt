/*
 * Turns an optional publication into a flow of its muted state.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<Boolean?>.initMineMutedFlatMap(publication: TrackPublication?) {
    // A null publication gives a single null value instead of a muted state.
    val emitAll = publication?.let { it::muted.flow } ?: flowOf(null)
    emitAll(emitAll)
}
