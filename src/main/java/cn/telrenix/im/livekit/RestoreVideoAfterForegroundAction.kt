/*
 * Action that restarts capture on a local camera track by stopping it, then starting it again.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.LocalVideoTrack

private class RestoreVideoAfterForegroundAction(
    private val camera: LocalVideoTrack?,
) : () -> Unit {
    override fun invoke() {
        // A null track throws IllegalStateException with this message instead of being skipped
        // silently.
        checkNotNull(camera) {
            "Enabled camera publication has no local video track"
        }.run {
            stopCapture()
            startCapture()
        }
    }
}
