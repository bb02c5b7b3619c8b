/*
 * Returns the same bound track property reference as trackProperty does.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication

private fun trackPublicationProperty(publication: TrackPublication) = publication::track
