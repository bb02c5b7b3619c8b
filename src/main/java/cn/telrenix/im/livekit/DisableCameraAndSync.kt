package cn.telrenix.im.livekit

/** Turns the local camera off once the participant is ready, then refreshes the action state. */
private suspend fun LiveVideoReceivingActivity.disableCameraAndSync() {
        // Returns without syncing when the participant is not ready.
        if (!ensureLocalParticipantReady()) return
        localParticipant?.setCameraEnabled(false)
        // Syncs at once, then again later.
        syncActionStatus()
        syncActionStatusLater()
    }
