/*
 * Polls a LiveKit room's WebRTC stats to tell whether one remote microphone's inbound audio is
 * flowing, and sends diagnostic reports while doing so. A caller can check shouldSample, then call
 * sample. sample reads subscriber stats at most once per 5 s and adds a publisher, transport and
 * device summary at most once per 10 s. The sample timestamps and a one-shot first-packet flag
 * live on the instance and carry across calls. After every stats wait, isCurrent is checked, so a
 * call that has gone stale returns null.
 */
package cn.telrenix.im.livekit

import android.content.Context
import android.media.AudioManager
import android.os.Build
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room
import io.livekit.android.room.track.RemoteAudioTrack
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import livekit.org.webrtc.RTCStatsReport

internal class CallMediaDiagnostics {
    /**
     * Null until the first sample, so the first call is never throttled.
     */
    private var lastSampleAt: Long? = null
    /**
     * Starting at zero lets the first sample with nowMs of at least 10_000 emit a summary.
     */
    private var lastSummaryAt: Long = 0L
    /**
     * Makes remote_audio_packets_received fire at most once per instance.
     */
    private var firstAudioPacketReported = false

    /**
     * Same gate as sample but changes no state; with the last sample at 1_000, nowMs 5_999 gives
     * false and 6_000 gives true.
     */
    fun shouldSample(nowMs: Long): Boolean {
        val sampledAt = lastSampleAt
        return sampledAt == null || nowMs - sampledAt >= SAMPLE_INTERVAL_MS
    }

    suspend fun sample(
        context: Context,
        roomName: String,
        room: Room,
        nowMs: Long,
        isCurrent: () -> Boolean
    ): CallAudioPacketSample? {
        val sampledAt = lastSampleAt
        if (sampledAt != null && nowMs - sampledAt < SAMPLE_INTERVAL_MS) {
            return null
        }
        // Stored before the stats wait, so a timed-out read still uses up this 5 s slot.
        lastSampleAt = nowMs

        // Waits at most 1 s for the subscriber stats callback and gives up the whole sample if
        // none arrives.
        val report = withTimeoutOrNull(STATS_TIMEOUT_MS) {
            val result = CompletableDeferred<RTCStatsReport>()
            room.getSubscriberRTCStats { result.complete(it!!) }
            result.await()
        } ?: return null
        // Checked after the suspension so a caller that has moved on gets nothing back.
        if (!isCurrent()) return null

        // Accepts either the kind or the mediaType member as the audio marker.
        val inboundAudio = report.statsMap.values.filter { stats ->
            stats.type == "inbound-rtp" &&
                (stats.members["kind"] == "audio" || stats.members["mediaType"] == "audio")
        }
        // Built from every inbound audio stream whatever the readiness, and used only for its
        // packet count.
        val current = CallAudioPacketSample.fromStats("inbound", report.timestampUs, inboundAudio.map { it.members })
        val currentPackets = current?.packets
        val remoteMicrophone = room.remoteParticipants.values.singleOrNull()
            ?.getTrackPublication(Track.Source.MICROPHONE)
        // Ready only with exactly one inbound audio stream, a connected room, and a single remote
        // participant whose microphone is subscribed, unmuted and backed by a RemoteAudioTrack.
        val remoteAudioReady = inboundAudio.size == 1 &&
            room.state == Room.State.CONNECTED &&
            remoteMicrophone?.subscribed == true &&
            !remoteMicrophone.muted &&
            remoteMicrophone.track is RemoteAudioTrack
        val sample = if (remoteAudioReady) {
            // Sorting the stream ids keeps this key independent of stats map order.
            val inboundIdentity = inboundAudio.map { it.id }.sorted().joinToString(",")
            CallAudioPacketSample.fromStats(
                "${remoteMicrophone.sid}:$inboundIdentity",
                report.timestampUs,
                inboundAudio.map { it.members }
            )
        } else {
            null
        }

        // Fires on the first positive inbound packet count, even when the stream is not ready.
        if (currentPackets != null && currentPackets > 0L && !firstAudioPacketReported) {
            firstAudioPacketReported = true
            RtcDiagnostics.report(
                context,
                roomName,
                "remote_audio_packets_received",
                room.state.name.lowercase(),
                "",
                "packets=$currentPackets"
            )
        }

        // Inside 10 s of the last summary, the sample is returned without the costlier publisher
        // read.
        if (nowMs - lastSummaryAt < SUMMARY_INTERVAL_MS) {
            return sample
        }
        lastSummaryAt = nowMs

        // A publisher timeout leaves publisherAudio empty instead of aborting the summary.
        val publisherReport = withTimeoutOrNull(STATS_TIMEOUT_MS) {
            val result = CompletableDeferred<RTCStatsReport>()
            room.getPublisherRTCStats { result.complete(it!!) }
            result.await()
        }
        // A stale call drops its sample here too, even though the summary was computed.
        if (!isCurrent()) return null
        val localAudio = summarizeAudioRtp(inboundAudio, true)
        // Walks transport, then selected candidate pair, then local candidate; a missing link
        // leaves protocol and candidateType empty.
        val selectedPairId = report.statsMap.values
            .firstNotNullOfOrNull { stats ->
                (stats.members["selectedCandidatePairId"] as? String)
                    ?.takeIf { stats.type == "transport" }
            }
        val selectedPair = selectedPairId?.let(report.statsMap::get)
        val localCandidateId = selectedPair?.members?.get("localCandidateId") as? String
        val localCandidate = localCandidateId?.let(report.statsMap::get)
        val protocol = localCandidate
            ?.members
            ?.get("protocol")
            ?.toString()
            .orEmpty()
            .take(16)
        val candidateType = localCandidate
            ?.members
            ?.get("candidateType")
            ?.toString()
            .orEmpty()
            .take(16)
        val publisherAudio = publisherReport?.statsMap?.values
            ?.filter { it.members["kind"] == "audio" || it.members["mediaType"] == "audio" }
            .orEmpty()
        // Outbound RTP and media source entries are split out of the publisher audio stats.
        val audioMembers = CallAudioStatsSummary.describe(
            inboundAudio.map { it.members },
            publisherAudio
                .filter { it.type == "outbound-rtp" }
                .map { it.members },
            publisherAudio
                .filter { it.type == "media-source" }
                .map { it.members }
        )
        RtcDiagnostics.report(
            context,
            roomName,
            "audio_transport_sample",
            room.state.name.lowercase(),
            "",
            "packets=${currentPackets ?: "na"};$localAudio;protocol=$protocol;candidate=$candidateType;$audioMembers;${
                deviceState(
                    context,
                    room
                )
            }"
        )
        // Only hand the sample back while the same remote microphone is still subscribed and live.
        return if (
            room.state != Room.State.CONNECTED ||
            remoteMicrophone?.subscribed != true ||
            remoteMicrophone.muted ||
            remoteMicrophone.track !is RemoteAudioTrack ||
            room.remoteParticipants.values.singleOrNull()
                ?.getTrackPublication(Track.Source.MICROPHONE) !== remoteMicrophone
        ) {
            null
        } else {
            sample
        }
    }

    /**
     * Any failure while reading audio state collapses into device_state=unavailable.
     */
    private fun deviceState(
        context: Context,
        room: Room
    ): String = runCatching {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // communicationDevice requires Android 12 (S), so older versions report na.
        val communicationType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.communicationDevice?.type?.toString() ?: "none"
        } else {
            "na"
        }
        // Gives the selected device's class name only when the room's handler is an
        // AudioSwitchHandler.
        val route = (room.audioHandler as? AudioSwitchHandler)
            ?.selectedAudioDevice
            ?.javaClass
            ?.simpleName
            ?: "unknown"
        "mic_enabled=${room.localParticipant.isMicrophoneEnabled};" +
            "system_mic_muted=${audioManager.isMicrophoneMute};" +
            "audio_mode=${audioManager.mode};" +
            "voice_volume=${audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)};" +
            "voice_volume_max=${audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)};" +
            "output_type=$communicationType;route=$route"
    }.getOrElse { "device_state=unavailable" }

    /**
     * All intervals and timeouts are in milliseconds, compared against the caller-supplied nowMs.
     */
    private companion object {
        const val SAMPLE_INTERVAL_MS = 5_000L
        const val SUMMARY_INTERVAL_MS = 10_000L
        const val STATS_TIMEOUT_MS = 1_000L
    }
}
