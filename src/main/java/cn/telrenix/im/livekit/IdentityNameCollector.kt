/*
 * Builds a collector that shows each participant identity in tvName, clearing the text on null.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.participant.Participant
import kotlinx.coroutines.flow.FlowCollector

internal fun VideoCallingActivity.identityNameCollector() = FlowCollector<Participant.Identity?> {
    tvName.text = it?.value
}
