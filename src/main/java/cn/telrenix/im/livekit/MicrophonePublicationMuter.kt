/*
 * Stateless function object that sets a local track publication's muted flag to the given value.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.LocalTrackPublication

private object MicrophonePublicationMuter : (LocalTrackPublication, Boolean) -> Unit {
    override fun invoke(publication: LocalTrackPublication, muted: Boolean) {
        publication.setMuted(muted)
    }
}
