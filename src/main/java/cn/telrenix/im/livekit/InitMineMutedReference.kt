/*
 * Bound property reference to a publication's muted flag. Each get reads the current value and
 * returns it boxed as Any.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import kotlin.jvm.internal.PropertyReference0Impl

/*
* TrackPublication.muted 的绑定属性引用
* */
private class InitMineMutedReference(receiver: Any?) :
    PropertyReference0Impl(
        receiver,
        TrackPublication::class.java,
        "muted",
        "getMuted()Z",
        0
    ) {
    override fun get(): Any {
        return (receiver as TrackPublication).muted
    }
}
