/*
 * Mirrors a Boolean mic state into the activity's icon and label: true selects the icon and shows
 * "microphone off", false shows "microphone on".
 */
package cn.telrenix.im.livekit

import com.chat.base.utils.WKLogUtils
import kotlinx.coroutines.flow.FlowCollector

private class MicStatusCollector(private val activity: VideoCallingActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        WKLogUtils.d("calldbg - localParticipant audioTrack--- $value")
        activity.ivMicStatus.isSelected = value
        activity.tvMicStatus.text = if (value) "麦克风已关" else "麦克风已开"
    }
}
