/*
 * Mirrors a Boolean stream into the microphone status views: true selects the icon and sets the
 * off label, and false clears the selection and sets the on label.
 */
package cn.telrenix.im.livekit

import com.chat.base.utils.WKLogUtils
import kotlinx.coroutines.flow.FlowCollector

internal class MicStatusCollector(private val activity: VideoWaitingActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        WKLogUtils.d("devlog -localParticipant--audio-- $value")
        activity.ivMicStatus.isSelected = value
        if (value) {
            activity.tvMicStatus.text = "麦克风已关"
        } else {
            activity.tvMicStatus.text = "麦克风已开"
        }
    }
}
