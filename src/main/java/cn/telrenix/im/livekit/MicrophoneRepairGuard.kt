/*
 * Gives a microphone repair step a check that it should still proceed: the room must be current,
 * the microphone still wanted, and the operation id unchanged.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.Room

internal class MicrophoneRepairGuard(
    private val activity: LiveVideoReceivingActivity,
    private val expectedRoom: Room,
    private val operationId: Long
) : () -> Boolean {
    override fun invoke(): Boolean = activity.isCurrentRoom(expectedRoom) &&
        activity.microphoneDesiredEnabled &&
        activity.audioRepairSession.microphoneOperationId == operationId
}
