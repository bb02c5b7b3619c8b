/*
 * Keeps the activity's own video render visible only while the local participant's first video
 * publication is unmuted.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.transformLatest

suspend fun initMineLocalCollector(
    localParticipant: LocalParticipant,
    activity: VideoCallingActivity
) {
    // Each time the publication list changes, transformLatest drops the previous muted flow and
    // switches to the new first publication.
    localParticipant::videoTrackPublications.flow
        .transformLatest(::initMineLocalFlatMap)
        .collect { muted -> initMineMuteRender(muted, activity) }
}
