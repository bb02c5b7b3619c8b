/*
 * Sets the subscription state of a publication that may be null; with null, each call does
 * nothing.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.RemoteTrackPublication

private class SubscriptionSetter(
    private val publication: RemoteTrackPublication?
) : (Boolean) -> Unit {
    override fun invoke(subscribed: Boolean) {
        publication?.setSubscribed(subscribed)
    }
}
