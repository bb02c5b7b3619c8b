package cn.telrenix.im.livekit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

/**
 * Like `flatMapLatest` but short-circuits to a single `null` when the upstream
 * emits `null`.
 */
internal inline fun <T, R> Flow<T?>.flatMapLatestOrNull(
    crossinline transform: suspend (T) -> Flow<R>
): Flow<R?> = transformLatest { value ->
    if (value == null) emit(null) else emitAll(transform(value))
}
