/*
 * Bound property reference whose get reads videoTrackPublications from its receiver; any receiver
 * other than a Participant makes get throw ClassCastException.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import kotlin.jvm.internal.PropertyReference0Impl

/** 视频轨道 */
private class VideoTrackPublicationsRef(receiver: Any?) :
    PropertyReference0Impl(receiver, Participant::class.java, "videoTrackPublications", "getVideoTrackPublications()Ljava/util/List;", 0) {
    override fun get(): Any? {
        return (this.receiver as Participant).videoTrackPublications
    }
}
