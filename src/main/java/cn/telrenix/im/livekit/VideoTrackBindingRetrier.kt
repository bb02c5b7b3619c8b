/*
 * Retries binding a video track until a first frame renders, with a fixed pause between attempts.
 * Each attempt resolves a track, attaches it and waits for a frame, detaching it if none arrives.
 * The caller's continue check is consulted before and after each attempt, so a superseded binding
 * stops early.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.delay

internal class VideoTrackBindingRetrier<T>(
    private val maxAttempts: Int = 3,
    private val retryDelayMs: Long = 300L,
    private val wait: suspend (Long) -> Unit = { delay(it) },
) {
    init {
        require(maxAttempts > 0)
    }

    suspend fun bind(
        resolveTrack: () -> T?,
        attach: suspend (T) -> Unit,
        detach: suspend (T) -> Unit,
        awaitFirstFrame: suspend (T) -> Boolean,
        shouldContinue: () -> Boolean,
    ): VideoTrackBindingResult {
        repeat(maxAttempts) { attemptIndex ->
            if (!shouldContinue()) return VideoTrackBindingResult.SUPERSEDED

            val track = resolveTrack()
            if (track != null) {
                attach(track)
                if (awaitFirstFrame(track)) return VideoTrackBindingResult.RENDERED
                // Undoes the attach before retrying, so a failed track is not left attached.
                detach(track)
            }

            if (!shouldContinue()) return VideoTrackBindingResult.SUPERSEDED
            // Skips the pause after the final attempt; with defaults that is three attempts and
            // two 300 ms waits.
            if (attemptIndex < maxAttempts - 1) wait(retryDelayMs)
        }
        return VideoTrackBindingResult.FAILED
    }
}
