package cn.telrenix.im.livekit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * A null upstream value emits one null, and each new value cancels the previous inner flow.
 */
private fun <T, R> Flow<T?>.flatMapLatestOrNull(transform: suspend (T) -> Flow<R>): Flow<R?> =
    this@flatMapLatestOrNull.transformLatest { value ->
        if (value == null) {
            emitAll(flowOf(null))
        } else {
            emitAll(transform(value))
        }
    }
