package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.util.flow
import kotlin.jvm.internal.Ref

private suspend fun VideoWaitingActivity.initRemote1(targetParticipant: Ref.ObjectRef<RemoteParticipant>) {
                // Keeps the name label in step with identity changes; a null identity clears it.
                targetParticipant.element::identity.flow.collect { tvName.text = it?.value }
            }
