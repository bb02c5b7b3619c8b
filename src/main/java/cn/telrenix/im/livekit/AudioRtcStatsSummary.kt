/*
 * Builds a one-line, semicolon-separated summary of audio RTP statistics from a WebRTC stats
 * collection, for either the receiving or the sending direction. summarizeAudioRtp selects the
 * audio rows, and sumMetric adds up each counter across them. A total that cannot be trusted as a
 * whole non-negative number is shown as "na".
 */
package cn.telrenix.im.livekit

import livekit.org.webrtc.RTCStats

fun summarizeAudioRtp(stats: Collection<RTCStats>, inbound: Boolean): String {
    val type = if (inbound) "inbound-rtp" else "outbound-rtp"
    val bytes = if (inbound) "bytesReceived" else "bytesSent"
    val packets = if (inbound) "packetsReceived" else "packetsSent"
    // A row counts as audio according to its "kind" member, falling back to "mediaType" only when
    // "kind" is absent.
    val audio = stats.filter { stat ->
        stat.type == type &&
            (stat.members["kind"] ?: stat.members["mediaType"]) == "audio"
    }
    // For example, two inbound audio streams with bytesReceived of 1000 and 500 give
    // "streams=2;bytes=1500;...". The samples and concealed counters are summed in both
    // directions.
    return "streams=${audio.size};" +
        "bytes=${audio.sumMetric(bytes)};" +
        "packets=${audio.sumMetric(packets)};" +
        "lost=${audio.sumMetric("packetsLost")};" +
        "samples=${audio.sumMetric("totalSamplesReceived")};" +
        "concealed=${audio.sumMetric("concealedSamples")}"
}

private fun List<RTCStats>.sumMetric(key: String): String {
    if (isEmpty()) return "na"
    val values = map { (it.members[key] as? Number)?.toDouble() }
    // A single missing, negative, non-finite or fractional value makes the whole metric "na"
    // rather than a partial sum.
    if (values.any { it == null || !it.isFinite() || it < 0 || it % 1.0 != 0.0 }) return "na"
    val total = values.filterNotNull().sum()
    // A total at or above Long.MAX_VALUE as a double also becomes "na".
    return if (total.isFinite() && total < Long.MAX_VALUE.toDouble()) total.toLong().toString() else "na"
}
