package cn.telrenix.im.livekit

import io.livekit.android.ConnectOptions
import io.livekit.android.room.Room
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeout

/**
 * The timeout spans both the connect call and the wait for the CONNECTED state, so a connect that
 * returns early cannot extend the wait.
 */
suspend fun connectCallRoom(
    room: Room,
    url: String,
    token: String,
    timeoutMs: Long
) {
    awaitCallTransport(
        timeoutMs = timeoutMs,
        connect = { room.connect(url, token, ConnectOptions()) },
        connected = room::state.flow.map { it == Room.State.CONNECTED }
    )
}

// Runs the connect step and then waits for the transport to report connected, all within one timeout.
suspend fun awaitCallTransport(
    timeoutMs: Long,
    connect: suspend () -> Unit,
    connected: Flow<Boolean>
) {
    // On expiry this throws TimeoutCancellationException to the caller rather than returning.
    withTimeout(timeoutMs) {
        connect()
        connected.first { it }
    }
}
