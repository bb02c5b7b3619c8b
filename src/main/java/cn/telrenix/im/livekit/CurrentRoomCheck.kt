/*
 * Wraps the activity's isCurrentRoom check for one captured room as a no-argument Boolean
 * function.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

private class CurrentRoomCheck(
    private val activity: LiveVideoCallingActivity,
    private val currentRoom: Room
) : () -> Boolean {
    override fun invoke(): Boolean {
        return activity.isCurrentRoom(currentRoom)
    }
}
