/*
 * True while the activity is not exiting and the manager still holds the captured room instance,
 * compared by identity.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

private class RoomActiveCheck(
    private val activity: LiveVideoCallingActivity,
    private val manager: LiveKitManagerV2,
    private val currentRoom: Room
) : () -> Boolean {
    override fun invoke(): Boolean {
        return !activity.isExiting && manager.room === currentRoom
    }
}
