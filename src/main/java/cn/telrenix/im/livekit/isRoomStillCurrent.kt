/*
 * Works like isRoomStillActive without the coroutine check. It is true while the activity is not
 * exiting and the manager holds this same Room instance.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

private fun isRoomStillCurrent(
    activity: LiveVideoReceivingActivity,
    manager: LiveKitManagerV2,
    currentRoom: Room,
): () -> Boolean = {
    activity.isExiting == false && manager.room === currentRoom
}
