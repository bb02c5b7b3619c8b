/*
 * Keeps tvName showing the remote participant's identity as it changes, including null values.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.util.flow

internal suspend fun VideoWaitingActivity.collectRemoteTarget(targetParticipant: RemoteParticipant) {
                targetParticipant::identity.flow.collect { tvName.text = it?.value }
            }
