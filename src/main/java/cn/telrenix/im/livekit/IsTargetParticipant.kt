/*
 * Reports whether the captured participant is still the activity's target, matched by sid, and
 * always false while exiting.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant

internal class IsTargetParticipant(
    private val activity: LiveVideoCallingActivity,
    private val participant: Participant,
) : () -> Boolean {
    override fun invoke(): Boolean =
        !activity.isExiting &&
            activity.targetParticipant?.sid == participant.sid
}
