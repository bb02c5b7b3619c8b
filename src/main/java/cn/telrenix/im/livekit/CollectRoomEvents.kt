/*
 * Consumes the room's event stream for the calling screen, logging every event and sending track
 * subscriptions and participant joins to the activity.
 */
package cn.telrenix.im.livekit

import com.chat.base.utils.WKLogUtils
import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.flow.collect

private suspend fun VideoCallingActivity.collectRoomEvents() {
    room.events.events.collect { event ->
        WKLogUtils.d("calldbg -----" + event.room.name + " --" + event.javaClass.name)
        when (event) {
            is RoomEvent.TrackSubscribed -> onTrackSubscribed(event)
            is RoomEvent.ParticipantConnected -> onConnected()
            is RoomEvent.Disconnected -> {
                // A disconnect closes the activity, and all other event types are ignored.
                finish()
            }
            else -> {}
        }
    }
}
