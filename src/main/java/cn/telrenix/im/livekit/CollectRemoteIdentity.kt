/*
 * Keeps tvName in step with the identity of the participant held in the ref.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.util.flow
import kotlin.jvm.internal.Ref

/**
 * The ref is read once here, so later reassignments are not followed.
 */
internal suspend fun VideoCallingActivity.collectRemoteIdentity(targetParticipantRef: Ref.ObjectRef<RemoteParticipant>) =
    remoteIdentityRef(targetParticipantRef.element).flow.collect(identityNameCollector())
