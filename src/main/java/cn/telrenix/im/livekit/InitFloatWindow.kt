package cn.telrenix.im.livekit

// Moves the local video track from the full-screen view to the float window's render.
private fun LiveVideoReceivingActivity.initFloatWindow(first: Boolean) {
    // Only the first call detaches the track from the full-screen view; later calls reuse the
    // float render.
    if (first) {
        mineVideoTrack?.removeRenderer(wkVBinding.targetRender)
    }
    val liveRoom = room
    if (liveRoom != null) {
        // Without a float render there is nothing to attach, so the whole method stops here.
        val render = mineRender ?: return
        liveRoom.initVideoRenderer(render)
    }
    mineRender?.clearImage()
    mineRender?.let { mineVideoTrack?.addRenderer(it) }
}
