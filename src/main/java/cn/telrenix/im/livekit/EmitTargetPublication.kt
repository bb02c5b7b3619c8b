/*
 * Picks the remote publication to show from a participant and its track list, then emits that one
 * choice, possibly null.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// 选出对方要展示的视频轨道发布并发送
suspend fun FlowCollector<TrackPublication?>.emitTargetPublication(
    pair: Pair<RemoteParticipant?, List<Pair<TrackPublication, Track>>>
) {
    // Throws if the pair carries no participant.
    val target = pair.first!!
    val pubs = pair.second
    // 优先摄像头，否则取第一个轨道
    val publication = target.getTrackPublication(Track.Source.CAMERA)
        ?: pubs.firstOrNull()?.first
    emitAll(flowOf(publication))
}
