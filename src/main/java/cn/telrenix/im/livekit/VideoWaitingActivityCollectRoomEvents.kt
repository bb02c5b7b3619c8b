/*
 * Reacts to room events until the collecting coroutine is cancelled: a connection event calls
 * onRoomConnected, a disconnection finishes the activity, and all other events are ignored.
 */
package cn.telrenix.im.livekit

import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.flow.collect

internal suspend fun VideoWaitingActivity.collectRoomEvents() {
    room.events.events.collect { event ->
        when (event) {
            is RoomEvent.Connected -> onRoomConnected(event)
            is RoomEvent.Disconnected -> finish()
            else -> {}
        }
    }
}
