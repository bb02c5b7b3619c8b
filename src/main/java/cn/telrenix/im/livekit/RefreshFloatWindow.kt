/*
 * Moves the local video track onto the cleared float renderer, first detaching it from the main
 * view.
 */
package cn.telrenix.im.livekit

private fun LiveVideoCallingActivity.refreshFloatWindow(first: Boolean) {
    if (first) {
        mineVideoTrack?.removeRenderer(wkVBinding.targetRender)
    }
    // With no float renderer the function returns here.
    room?.initVideoRenderer(mineRender ?: return)
    mineRender?.clearImage()
    mineRender?.let { mineVideoTrack?.addRenderer(it) }
}
