/*
 * Suspends while following the local participant's video publications, mapping the first one's
 * muted state onto the local renderer's visibility; it does not return before the upstream flow
 * ends.
 */
package cn.telrenix.im.livekit

import android.view.View
import com.chat.base.utils.WKLogUtils
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

suspend fun collectMineTracks(
    localParticipant: LocalParticipant,
    activity: VideoWaitingActivity,
) {
    localParticipant::videoTrackPublications
        .flow
        .transformLatest { publications ->
            // Follow the muted state of the first video publication.
            // true is emitted if there is no publication.
            val publication =
                publications.firstOrNull()?.first
            emitAll(
                publication
                    ?.let { it::muted.flow }
                    ?: flowOf(true)
            )
        }
        .collect { muted ->
            WKLogUtils.d("guoxc ---initMine videoTrackPubFlow collectLatest-- $muted")
            // An empty list emits true, so the renderer becomes INVISIBLE; a null muted value
            // leaves it visible.
            activity.mineRender.visibility = if (muted == true) View.INVISIBLE else View.VISIBLE
            activity.mineRender.bringToFront()
        }
}
