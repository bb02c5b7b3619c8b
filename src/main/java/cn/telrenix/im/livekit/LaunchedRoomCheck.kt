/*
 * No-argument Boolean check bound to one room, a coroutine scope and the activity.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private class LaunchedRoomCheck(
    private val scope: CoroutineScope,
    private val activity: LiveVideoCallingActivity,
    private val manager: LiveKitManagerV2,
    private val currentRoom: Room
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Uses identity (===), so a manager now holding a different room object gives false even
        // if it looks equal.
        return scope.isActive && !activity.isExiting && manager.room === currentRoom
    }
}
