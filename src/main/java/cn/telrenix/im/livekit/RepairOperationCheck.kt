/*
 * Reports whether a microphone repair is still current: the room must still be the activity's
 * room, the microphone must still be wanted on, and the session's operation id must match.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

internal class RepairOperationCheck(
    private val activity: LiveVideoCallingActivity,
    private val expectedRoom: Room,
    private val operationId: Long,
) : () -> Boolean {
    override operator fun invoke(): Boolean =
        activity.isCurrentRoom(expectedRoom) &&
            activity.microphoneDesiredEnabled &&
            activity.audioRepairSession.microphoneOperationId == operationId
}
