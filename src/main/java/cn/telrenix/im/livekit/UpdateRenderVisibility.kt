/*
 * Shows or hides the render views based on the remote mute flag. When showModal is 0, the target
 * view is toggled; otherwise only the local view is.
 */
package cn.telrenix.im.livekit

import android.view.View
import cn.telrenix.im.livekit.databinding.ActLiveVideoReceivingBinding
import kotlinx.coroutines.delay

// 根据对方摄像头状态切换本地与远端渲染视图的显隐
suspend fun LiveVideoReceivingActivity.updateRenderVisibility(muted: Boolean?) {
    // A null flag goes to the unmuted branch.
    if (muted == true) {
        // 对方已静音
        if (showModal == 0) {
            (wkVBinding as ActLiveVideoReceivingBinding).targetRender.visibility = View.INVISIBLE
        } else {
            mineRender?.visibility = View.INVISIBLE
        }
    } else {
        // 对方已开启摄像头
        if (showModal == 0) {
            (wkVBinding as ActLiveVideoReceivingBinding).targetRender.visibility = View.VISIBLE
            // 稍等片刻再显示本地视图
            delay(100)
            // This runs 100 ms after the target view is shown, and is skipped if the coroutine is
            // cancelled during the delay.
            mineRender?.visibility = View.VISIBLE
        } else {
            mineRender?.visibility = View.VISIBLE
        }
    }
}
