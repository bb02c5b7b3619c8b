package cn.telrenix.im.livekit

/** Flips the local camera of the current room, if any. */
internal fun LiveVideoReceivingActivity.flipCameraForRoom() {
    // Does nothing when no room exists.
    val currentRoom = room ?: return
    LiveKitManagerV2.getInstance().flipCamera(currentRoom)
}
