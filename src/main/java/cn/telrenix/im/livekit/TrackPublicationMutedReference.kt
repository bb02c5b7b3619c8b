/*
 * Gives a bound reference to muted; each get() reads it fresh.
 */
package cn.telrenix.im.livekit

import io.livekit.android.room.track.TrackPublication

fun trackPublicationMutedReference(publication: TrackPublication) = publication::muted
