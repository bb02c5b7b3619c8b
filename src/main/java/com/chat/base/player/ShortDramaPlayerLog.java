/*
 * Formats one playback event as a single line of key=value pairs for logging. A null event, token
 * or metrics object yields placeholder values rather than failing: -1 for ids and timings, 0 for
 * sizes, false for prewarmHit and NONE for text.
 */
package com.chat.base.player;

/**
 * 播放生命周期日志格式化。字符串字段只保留安全字符，其余替换为下划线。
 */
public final class ShortDramaPlayerLog {
    private ShortDramaPlayerLog() {}

    public static String event(String backendName,
                               boolean runtimeReady,
                               AliyunPlayerAdapter.BackendEvent event) {
        AliyunPlayerAdapter.PlaybackMetrics metrics =
                event == null ? null : event.metrics;
        return "backend=" + safe(backendName)
                + " runtimeReady=" + runtimeReady
                + " event=" + safe(event == null ? null : event.name)
                + " episodeId=" + safe(event == null || event.token == null
                ? null : event.token.episodeId)
                + " sourceGeneration=" + (event == null || event.token == null
                ? -1L : event.token.sourceGeneration)
                + " videoWidth=" + (metrics == null ? 0 : metrics.videoWidth)
                + " videoHeight=" + (metrics == null ? 0 : metrics.videoHeight)
                + " bitrateBps=" + (metrics == null ? 0 : metrics.bitrateBps)
                + " trackIndex=" + (metrics == null ? -1 : metrics.trackIndex)
                + " transitionId=" + (event == null ? -1L : event.transitionId)
                + " sourceAuthMs=" + value(metrics == null ? -1L : metrics.sourceAuthMs)
                + " prepareMs=" + value(metrics == null ? -1L : metrics.prepareMs)
                + " firstFrameMs=" + value(metrics == null ? -1L : metrics.firstFrameMs)
                + " bufferedAheadMs=" + value(metrics == null ? -1L : metrics.bufferedAheadMs)
                + " prewarmHit=" + (metrics != null && metrics.prewarmHit)
                + " fallbackReason=" + safe(metrics == null
                ? "NONE" : metrics.fallbackReason);
    }

    private static long value(long value) {
        // Clamps any negative timing to -1, so -50 and an unset -1 are logged the same way.
        return Math.max(-1L, value);
    }

    private static String safe(String value) {
        // Blank or null text becomes NONE; otherwise each character outside letters, digits, dot,
        // underscore and hyphen turns into an underscore, for example "ep 1/a" becomes "ep_1_a".
        if (value == null || value.trim().isEmpty()) return "NONE";
        return value.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
