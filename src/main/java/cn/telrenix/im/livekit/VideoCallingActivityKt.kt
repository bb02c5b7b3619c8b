package cn.telrenix.im.livekit

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

// A null upstream value is passed on as a single null emission instead of being transformed.
@OptIn(ExperimentalCoroutinesApi::class)
internal inline fun <T, R> Flow<T?>.flatMapLatestOrNull(
    crossinline transform: suspend (T) -> Flow<R>,
): Flow<R?> = transformLatest<T?, R?> {
    // Collecting the transformed flow is cancelled when a newer upstream value arrives.
    emitAll(if (it == null) flowOf(null) else transform(it))
}
