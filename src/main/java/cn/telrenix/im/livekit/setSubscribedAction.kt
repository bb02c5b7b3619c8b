package cn.telrenix.im.livekit

import io.livekit.android.room.track.RemoteTrackPublication

// 设置订阅该publication的track
private fun setSubscribedAction(
    publication: RemoteTrackPublication?,
): (Boolean) -> Unit = lambda@{ isEnabled ->
    publication?.setSubscribed(isEnabled)
        ?: return@lambda
}
