/*
 * Wraps the activity's isCurrentRoom test for one room in a lambda that is re-evaluated on each
 * call.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

private fun isCurrentRoomCheck(
    activity: LiveVideoReceivingActivity,
    currentRoom: Room,
): () -> Boolean = {
    activity.isCurrentRoom(currentRoom)
}
