/*
 * Builds call timing limits from an optional server config, falling back to the built-in defaults
 * when the config is absent or its schema is not 1, and clamping each supplied value into a fixed
 * range.
 */
package cn.telrenix.im.livekit

import com.chat.base.entity.CallStabilityConfig
import kotlin.ranges.coerceIn

data class CallStabilityPolicy(
    val revision: String = "local-v1",
    val enabled: Boolean = true,
    val connectTimeoutMs: Long = 15_000,
    val reconnectTimeoutMs: Long = 12_000,
    val audioWaitMs: Long = 10_000,
    val maxRecoveries: Int = 2,
    val peerRepairTimeoutMs: Long = 1_000
) {
    companion object {
        fun from(config: CallStabilityConfig?): CallStabilityPolicy {
            config ?: return CallStabilityPolicy()
            // A config with any other schema is ignored as a whole, with none of its fields read.
            if (config.schema != 1) return CallStabilityPolicy()
            return CallStabilityPolicy(
                revision = config.revision
                    ?.take(64)
                    ?.replace(Regex("[^a-zA-Z0-9_.-]"), "_")
                    ?: "server-v1",
                enabled = config.enabled ?: true,
                connectTimeoutMs = config.connect_timeout_ms.bounded(15_000, 10_000, 25_000),
                reconnectTimeoutMs = config.reconnect_timeout_ms.bounded(12_000, 8_000, 25_000),
                audioWaitMs = config.audio_wait_ms.bounded(10_000, 8_000, 20_000),
                maxRecoveries = config.max_recoveries?.coerceIn(0, 3) ?: 2,
                peerRepairTimeoutMs = config.peer_repair_timeout_ms.bounded(1_000, 300, 2_000)
            )
        }

        /**
         * A null value returns the default as is; otherwise the value is clamped, so a peer repair
         * timeout of 5000 becomes 2000 and one of 100 becomes 300.
         */
        private fun Int?.bounded(default: Long, min: Long, max: Long): Long =
            this?.toLong()?.coerceIn(min, max) ?: default
    }
}
