package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the muted state of the first video publication, or true when there is none.
suspend fun FlowCollector<Boolean?>.initMineLocalFlatMap(list: List<Pair<TrackPublication, Track?>>) {
    // Only the first pair is read; an empty list yields true, so the local render is hidden until
    // a video publication exists.
    val emitAll = list.firstOrNull()?.first?.let {
        track ->
        track::muted.flow
    } ?: flowOf(true)
    emitAll(emitAll)
}
