/*
 * Derives the local participant's preferred video publication from its live list of publications.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.map

private val LocalParticipant.videoTrackPubFlow
        get() = this::videoTrackPublications.flow
                .map {
                    // Camera wins over screen share, and the result is null when neither source is
                    // published.
                    it.find { it.first.source == Track.Source.CAMERA }?.first
                            ?: it.find { it.first.source == Track.Source.SCREEN_SHARE }?.first
                }
