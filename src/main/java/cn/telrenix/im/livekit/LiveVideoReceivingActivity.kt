package cn.telrenix.im.livekit

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * A null upstream value maps to a single null and cancels the previous inner flow, so stale
 * results stop once the source clears.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun <T, R> Flow<T>.flatMapLatestOrNull(transform: suspend (T) -> Flow<R?>): Flow<R?> =
    flatMapLatest { value -> value?.let { transform(it) } ?: flowOf(null) }
