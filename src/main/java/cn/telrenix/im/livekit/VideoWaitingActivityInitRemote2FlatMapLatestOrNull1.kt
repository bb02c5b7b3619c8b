/*
 * Forwards one publication's track changes into the enclosing collector; with no publication it
 * emits a single null, so downstream sees no track.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Track?>.initRemote2FlatMapLatestOrNull1(publication: TrackPublication?) {
                                emitAll(if (publication == null) flowOf(null) else publication::track.flow)
                            }
