/*
 * Builds a check that is true only while the scope is active, the activity is not exiting, and the
 * manager still holds this same Room instance.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private fun isRoomStillActive(
    scope: CoroutineScope,
    activity: LiveVideoReceivingActivity,
    manager: LiveKitManagerV2,
    currentRoom: Room,
): () -> Boolean = {
    scope.isActive && activity.isExiting == false && manager.room === currentRoom
}
