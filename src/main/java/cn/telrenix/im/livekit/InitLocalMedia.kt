/*
 * Picks up the room's local participant and existing video track, then initialises the float
 * window.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.LocalVideoTrack

fun LiveVideoCallingActivity.initLocalMedia() {
    localParticipant = room?.localParticipant
    mineVideoTrack = localParticipant?.let { LiveKitManagerV2.getInstance().getVideoTrack(it) } as LocalVideoTrack?
    initFloatWindow(false)
}
