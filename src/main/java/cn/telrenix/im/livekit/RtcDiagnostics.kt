/*
 * Sends call diagnostics to the server through LiveKitModel. reportRtpStats asks the room for
 * subscriber and publisher WebRTC stats and reports each one as an inbound or outbound audio RTP
 * event. report builds a JSON payload with the network type, app version and device model, and
 * also writes a logcat line for a selected set of connection events. Errors raised while
 * requesting, building or sending are caught and logged by exception class name only.
 */
package cn.telrenix.im.livekit

import android.content.Context
import android.os.Build
import android.util.Log

import cn.telrenix.im.livekit.services.LiveKitModel

import com.alibaba.fastjson.JSONObject
import com.chat.base.utils.WKNetUtil

import io.livekit.android.room.Room

import java.util.Locale

internal object RtcDiagnostics {
    fun reportRtpStats(
        context: Context,
        roomName: String?,
        room: Room,
        stillCurrent: () -> Boolean,
    ) {
        val liveKitRoomName = roomName
        // A null or blank room name skips both stats requests.
        if (liveKitRoomName.isNullOrBlank()) return
        try {
            // The stats callbacks run later, so stillCurrent is checked inside each one to drop
            // stats from a room that has since been replaced.
            room.getSubscriberRTCStats { stats ->
                try {
                    if (!stillCurrent()) return@getSubscriberRTCStats
                    report(
                        context = context,
                        roomName = liveKitRoomName,
                        eventType = "audio_rtp_inbound",
                        connectionState = room.state.toString(),
                        detail = summarizeAudioRtp(stats.statsMap.values, inbound = true)
                    )
                } catch (error: Exception) {
                    Log.w("ContosoCall", "rtc_inbound_stats_failed: ${error.javaClass.simpleName}")
                }
            }
            room.getPublisherRTCStats { stats ->
                try {
                    if (!stillCurrent()) return@getPublisherRTCStats
                    report(
                        context = context,
                        roomName = liveKitRoomName,
                        eventType = "audio_rtp_outbound",
                        connectionState = room.state.toString(),
                        detail = summarizeAudioRtp(stats.statsMap.values, inbound = false)
                    )
                } catch (error: Exception) {
                    Log.w("ContosoCall", "rtc_outbound_stats_failed: ${error.javaClass.simpleName}")
                }
            }
        } catch (error: Exception) {
            Log.w("ContosoCall", "rtc_stats_failed: ${error.javaClass.simpleName}")
        }
    }

    fun report(
        context: Context,
        roomName: String?,
        eventType: String,
        connectionState: String = "",
        cause: String = "",
        detail: String = "",
    ) {
        if (roomName.isNullOrBlank() || eventType.isBlank()) return
        // Only these event types get a logcat line; every event type is still sent to the server.
        if (eventType in setOf(
                "room_connected",
                "room_reconnecting",
                "room_reconnected",
                "room_disconnected",
                "media_transport_recovery",
                "media_recovery_attempt",
                "media_recovery_wait_network",
                "media_recovery_exhausted",
                "media_transport_recovery_failed",
                "peer_reconnect_timeout",
                "peer_reconnect_grace_cleared",
            )
        ) {
            // Characters other than letters, digits, underscore and hyphen become underscores, and
            // the state is capped at 32 characters and the reason at 80, e.g. "Network error: 1"
            // becomes "Network_error__1".
            Log.i(
                "ContosoCall",
                "rtc_event=$eventType;state=${connectionState.replace(Regex("[^a-zA-Z0-9_-]"), "_").take(32)};reason=${cause.replace(Regex("[^a-zA-Z0-9_-]"), "_").take(80)}"
            )
        }
        try {
            // A lookup failure here falls into the catch below, and nothing is sent.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val payload = JSONObject()
            payload["room_name"] = roomName
            payload["event_type"] = eventType
            payload["network_type"] = networkType(context)
            payload["connection_state"] = connectionState
            payload["disconnect_reason"] = cause
            payload["client_os"] = "android"
            // A null versionName leaves only the code in parentheses, e.g. "(42)".
            payload["client_version"] = "${packageInfo.versionName ?: ""}(${packageInfo.versionCode})"
            payload["device_model"] = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
            // The policy revision is prefixed and the whole string is cut to 1000 characters, so a
            // long detail loses its end.
            payload["detail"] = "policy=${LiveKitManagerV2.getInstance().stabilityPolicy.revision};$detail".take(1000)
            LiveKitModel.getInstance().reportCallDiagnostic(payload)
        } catch (error: Exception) {
            Log.w("ContosoCall", "diagnostic_send_failed: ${error.javaClass.simpleName}")
        }
    }

    private fun networkType(context: Context): String = try {
        // Any name other than wifi, disconnect, none or unknown is reported as cellular; null or a
        // thrown error gives unknown.
        when (WKNetUtil.getNetworkTypeName(context)?.lowercase(Locale.ROOT)) {
            "wifi" -> "wifi"
            "disconnect", "none" -> "offline"
            null, "unknown" -> "unknown"
            else -> "cellular"
        }
    } catch (_: Exception) {
        "unknown"
    }
}
