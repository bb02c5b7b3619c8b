/*
 * Restarts camera capture by stopping and then starting the local video track, failing fast when
 * the track is null.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.LocalVideoTrack

private class CameraCaptureRestarter(
    private val camera: LocalVideoTrack?,
) : () -> Unit {
    override fun invoke() {
        val track = checkNotNull(camera) { "Enabled camera publication has no local video track" }
        track.stopCapture()
        track.startCapture()
    }
}
