/*
 * Sends a peer repair within a timeout and returns true only when send finishes; a timeout or
 * failure gives false.
 */
@file:JvmName("CallStabilityPolicyKt")

package cn.telrenix.im.livekit

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

suspend fun sendPeerRepairBestEffort(
    timeoutMs: Long,
    send: suspend () -> Unit
): Boolean {
    return try {
        // A timeout yields null here, which the elvis below turns into false.
        withTimeoutOrNull(timeoutMs) {
            send()
            true
        } ?: false
    } catch (e: CancellationException) {
        // Rethrows only if the caller itself was cancelled.
        coroutineContext.ensureActive()
        false
    } catch (e: Exception) {
        false
    }
}
