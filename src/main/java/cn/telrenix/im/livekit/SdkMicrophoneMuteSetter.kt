/*
 * Stateless function object that mutes or unmutes a local track publication by passing the flag on
 * to the SDK.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.LocalTrackPublication

private object SdkMicrophoneMuteSetter : (LocalTrackPublication, Boolean) -> Unit {
    override fun invoke(
        publication: LocalTrackPublication,
        muted: Boolean,
    ) {
        publication.setMuted(muted)
    }
}
