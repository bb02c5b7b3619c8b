package cn.telrenix.im.livekit

/**
 * Brings a video call's local camera and renderers back after the screen returns from the
 * background, or when the screen attaches to a call that is already running.
 */
internal class CallVideoForegroundRecovery(attachedToRunningCall: Boolean) {
    private var pending = attachedToRunningCall

    fun onBackground() {
        pending = true
    }

    /** Runs once per return: re-enables the camera track when it is on, then rebinds the renderers. */
    fun recover(cameraEnabled: Boolean, isCurrent: () -> Boolean, enableLocalTrack: () -> Unit, rebindRenderers: () -> Unit) {
        // While not current, pending stays set, so a later call can still recover.
        if (!pending || !isCurrent()) return
        // Cleared before the callbacks, so one return runs them at most once.
        pending = false
        if (cameraEnabled) enableLocalTrack()
        rebindRenderers()
    }
}
