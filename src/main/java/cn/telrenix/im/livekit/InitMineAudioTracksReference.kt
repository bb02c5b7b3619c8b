/*
 * Wraps the local participant's audioTrackPublications as a bound, no-argument property reference,
 * named by the property name and the getter's JVM signature.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.LocalParticipant
import kotlin.jvm.internal.PropertyReference0Impl

/*
* LocalParticipant.audioTrackPublications 的绑定属性引用
* */
private class InitMineAudioTracksReference(receiver: Any?) :
    PropertyReference0Impl(
        receiver,
        LocalParticipant::class.java,
        "audioTrackPublications",
        "getAudioTrackPublications()Ljava/util/List;",
        0
    ) {
    override fun get(): Any {
        // The receiver must be a LocalParticipant, or this cast throws, and each call reads the
        // list live.
        return (receiver as LocalParticipant).audioTrackPublications
    }
}
