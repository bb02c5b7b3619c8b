/*
 * Builds one semicolon-joined diagnostic line from audio stat maps: inbound rows feed the rx_
 * fields, outbound rows the tx packet and byte counts, and source rows the tx energy, level and
 * duration; each field is aggregated on its own.
 */
package cn.telrenix.im.livekit

import java.util.Locale

object CallAudioStatsSummary {
    /**
     * Example: inbound totalAudioEnergy values 0.5 and 1.25 give rx_energy=1.750000.
     */
    fun describe(
        inbound: List<Map<String, Any?>>,
        outbound: List<Map<String, Any?>>,
        sources: List<Map<String, Any?>>,
    ): String = listOf(
        "rx_energy=${inbound.number("totalAudioEnergy")}",
        "rx_level=${inbound.number("audioLevel", maximum = true)}",
        "rx_samples_s=${inbound.number("totalSamplesDuration")}",
        "rx_concealed=${inbound.number("concealedSamples", integer = true)}",
        "tx_packets=${outbound.number("packetsSent", integer = true)}",
        "tx_bytes=${outbound.number("bytesSent", integer = true)}",
        "tx_energy=${sources.number("totalAudioEnergy")}",
        "tx_level=${sources.number("audioLevel", maximum = true)}",
        "tx_samples_s=${sources.number("totalSamplesDuration")}",
    ).joinToString(";")

    // Aggregates one stat across all rows (sum, or max when [maximum]); "na" if any row lacks a valid value.
    private fun List<Map<String, Any?>>.number(
        key: String,
        maximum: Boolean = false,
        integer: Boolean = false,
    ): String {
        // Empty lists report na, not a zero sum.
        if (isEmpty()) return "na"
        val values = map { (it[key] as? Number)?.toDouble() }
        if (values.any { it == null || it.isInfinite() || it.isNaN() || it < 0.0 }) return "na"
        // Rejects fractions such as 3.5, and values that toLong would clamp.
        if (integer && values.any { it!! % 1.0 != 0.0 || it >= Long.MAX_VALUE.toDouble() }) return "na"
        // The !! holds because nulls were rejected above and the list is non-empty.
        val value = (if (maximum) values.filterNotNull().maxOrNull()!! else values.sumOf { it ?: 0.0 })
        // Summing finite values can still overflow to infinity.
        if (value.isInfinite() || value.isNaN()) return "na"
        if (integer && value >= Long.MAX_VALUE.toDouble()) return "na"
        // Locale.ROOT keeps a dot as the decimal separator.
        return if (integer) value.toLong().toString() else "%.6f".format(Locale.ROOT, value)
    }
}
