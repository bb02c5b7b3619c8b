/*
 * Returns a bound reference to a publication's track property, read on each get.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication

internal fun VideoCallingActivity.trackPropertyRef(lastTrackPub: TrackPublication) =
    lastTrackPub::track
