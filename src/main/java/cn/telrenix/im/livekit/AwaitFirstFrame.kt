/*
 * Suspends until the shared first-frame deferred is completed elsewhere, then returns true; the
 * scope argument is unused.
 */
package cn.telrenix.im.livekit

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class AwaitFirstFrame(
    private val firstFrame: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        firstFrame.await()
        return true
    }
}
