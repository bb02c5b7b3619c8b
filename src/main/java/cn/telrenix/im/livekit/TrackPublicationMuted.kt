/*
 * Returns the publication's muted flag, or null when there is no publication.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication

//侦听对方摄像头是否关闭
fun trackPublicationMuted(publication: TrackPublication?): Boolean? {
    return publication?.muted
}
