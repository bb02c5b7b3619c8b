/*
 * Turns a publication's muted property into a flow of Boolean values.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.Flow

internal val TrackPublication.mutedRef: Flow<Boolean>
    get() = this::muted.flow
