/*
 * Switches the camera through the manager; does nothing without a room.
 */
package cn.telrenix.im.livekit

internal fun LiveVideoCallingActivity.flipCamera() {
    room?.let { r -> LiveKitManagerV2.getInstance().flipCamera(r) }
}
