/*
 * Holds one snapshot of the total received audio packets for a stream at a stats timestamp.
 * fromStats builds it from raw stats rows and returns null whenever the input cannot give a
 * reliable total.
 */
package cn.telrenix.im.livekit

data class CallAudioPacketSample(
    val streamKey: String,
    val packets: Long,
    val timestampUs: Double
) {
    companion object {
        fun fromStats(
            streamKey: String,
            timestampUs: Double,
            rows: List<Map<String, Any?>>
        ): CallAudioPacketSample? {
            // An empty key, a non-positive or non-finite timestamp, or an empty row list yields
            // null.
            if (streamKey.isEmpty() || !timestampUs.isFinite() || timestampUs <= 0 || rows.isEmpty()) {
                return null
            }
            var packets = 0L
            rows.forEach { stats ->
                val value = (stats["packetsReceived"] as? Number)?.toDouble()
                // Each row must carry packetsReceived as a whole, non-negative number below
                // Long.MAX_VALUE, and any bad row voids the whole sample.
                if (value == null || !value.isFinite() || value < 0 ||
                    value >= Long.MAX_VALUE.toDouble() || value % 1.0 != 0.0
                ) {
                    return null
                }
                val increment = value.toLong()
                // For example, if packets is Long.MAX_VALUE - 5 and the increment is 6, null is
                // returned instead of wrapping.
                if (increment > Long.MAX_VALUE - packets) return null
                packets += increment
            }
            return CallAudioPacketSample(streamKey, packets, timestampUs)
        }
    }
}
