package cn.telrenix.im.livekit

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * All operations share one mutex, so publish, disable and repair never interleave their steps.
 */
internal class MicrophonePublishRetrier(
    private val operationMutex: Mutex = Mutex(),
    private val wait: suspend (Long) -> Unit = { delay(it) }
) {
    /**
     * Attempts microphone publication and verification as one atomic transaction.
     * A clean rejection and a thrown failure are both retried at most once,
     * with the verification delay doubled on the retry.
     */
    suspend fun publish(
        enable: suspend () -> Boolean,
        isEnabled: () -> Boolean,
        shouldContinue: () -> Boolean
    ): MicrophonePublishResult = operationMutex.withLock {
        publishLocked(enable, isEnabled, shouldContinue)
    }

    /**
     * Disables the microphone under the same transaction used by initial publish.
     */
    suspend fun disable(
        disableMicrophone: suspend () -> Boolean,
        isEnabled: () -> Boolean,
        shouldContinue: () -> Boolean = { true }
    ): Boolean = operationMutex.withLock {
        if (!shouldContinue()) return@withLock false
        try {
            val requested = disableMicrophone()
            if (!shouldContinue()) return@withLock false
            // Wait before verifying that the microphone is really disabled.
            wait(VERIFY_DELAY_MS)
            // The request result, the current state and shouldContinue() must all agree; a disable
            // superseded during the wait returns false.
            shouldContinue() && requested && !isEnabled()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Removes a stale local microphone publication and immediately runs the
     * same fresh publish transaction under the shared mutex.
     */
    suspend fun repair(
        unpublish: suspend () -> Boolean,
        enable: suspend () -> Boolean,
        isEnabled: () -> Boolean,
        shouldContinue: () -> Boolean
    ): MicrophonePublishResult = operationMutex.withLock {
        if (!shouldContinue()) return@withLock MicrophonePublishResult.SUPERSEDED
        val unpublished = try {
            unpublish()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (ignored: Exception) {
            false
        }
        if (!shouldContinue()) return@withLock MicrophonePublishResult.SUPERSEDED

        // Even a clean unpublish is verified after a short wait.
        wait(VERIFY_DELAY_MS)
        if (!shouldContinue()) return@withLock MicrophonePublishResult.SUPERSEDED
        // If unpublish reported failure but the microphone is already off, the stale publication
        // is gone and publishing goes ahead.
        if (!unpublished && isEnabled()) return@withLock MicrophonePublishResult.FAILED
        publishLocked(enable, isEnabled, shouldContinue)
    }

    private suspend fun publishLocked(
        enable: suspend () -> Boolean,
        isEnabled: () -> Boolean,
        shouldContinue: () -> Boolean
    ): MicrophonePublishResult {
        repeat(MAX_ATTEMPTS) { attemptIndex ->
            if (!shouldContinue()) return MicrophonePublishResult.SUPERSEDED
            try {
                // A true result only means the request was accepted; publication counts only once
                // isEnabled() also holds after the wait.
                val requested = enable()
                if (!shouldContinue()) return MicrophonePublishResult.SUPERSEDED
                // Attempt 0 waits 300 ms and attempt 1 waits 600 ms (300 shl 1), giving the device
                // more time before the last check.
                wait(VERIFY_DELAY_MS shl attemptIndex)
                if (!shouldContinue()) return MicrophonePublishResult.SUPERSEDED

                if (requested && isEnabled()) {
                    return MicrophonePublishResult.PUBLISHED
                }
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of being counted as a
                // failed attempt.
                throw cancellation
            } catch (ignored: Exception) {
                // Treat this exactly like a clean false result.
            }
        }
        // A change of state during the final wait reports SUPERSEDED rather than FAILED.
        return if (shouldContinue()) MicrophonePublishResult.FAILED
        else MicrophonePublishResult.SUPERSEDED
    }

    private companion object {
        const val MAX_ATTEMPTS = 2
        const val VERIFY_DELAY_MS = 300L
    }
}
