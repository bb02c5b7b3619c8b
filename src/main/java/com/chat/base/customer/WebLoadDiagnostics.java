/*
 * Holds the current load stage, target URL and progress of a page load and turns them into an
 * ordered map for reporting. stage, target and progress update the fields, and snapshot reads them
 * against a caller-supplied time. The start time given to stage and the time given to snapshot
 * must therefore come from the same clock.
 */
package com.chat.base.customer;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Page-load diagnostics model. URLs are reduced to scheme, host, port and an allowed
 * path; query and fragment are left out of emitted values.
 */
public final class WebLoadDiagnostics {

    private String stage = "entry";
    private String target = "";
    private int progress;
    private long stageStarted;
    private int sequence;

    public void stage(String value, long startedElapsedMs) {
        stage = value;
        stageStarted = startedElapsedMs;
        // Counts stage calls, so two snapshots taken in a stage of the same name still differ when
        // that stage was entered again.
        sequence++;
    }

    public void target(String url) {
        target = safeUrl(url);
        // A new target resets progress to 0.
        progress = 0;
    }

    public void progress(int value) {
        // Example: 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
    }

    public Map<String, Object> snapshot(String failedUrl, long nowElapsedMs) {
        // LinkedHashMap keeps the keys in the order they are put.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("load_stage", stage);
        data.put("stage_sequence", sequence);
        // Example: a stage started at 1000 and read at 4500 gives 3500; a negative difference
        // gives 0, and values past 86,400,000 ms, one day, are capped.
        data.put("stage_elapsed_ms", Math.max(0L, Math.min(86_400_000L, nowElapsedMs - stageStarted)));
        data.put("load_progress", progress);
        data.put("target_url", target);
        data.put("failed_url", safeUrl(failedUrl));
        return data;
    }

    public static String safeUrl(String raw) {
        if (raw == null || raw.length() > 8192) {
            return "";
        }
        try {
            URI uri = new URI(raw);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if ((!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme))
                    || host == null || host.length() > 253
                    || !host.matches("[A-Za-z0-9.:-]+")) {
                return "";
            }
            String path = uri.getRawPath();
            if (path == null || path.isEmpty()) path = "/";
            if (!path.equals("/")
                    && !path.equals("/index.html")
                    && !path.equals("/node-probe.json")
                    && !path.equals("/actuator/health")) {
                path = "/_redacted";
            }
            int port = uri.getPort();
            if (port > 65535) {
                return "";
            }
            return scheme.toLowerCase(java.util.Locale.ROOT) + "://"
                    + host.toLowerCase(java.util.Locale.ROOT)
                    + (port < 0 ? "" : ":" + port)
                    + path;
        } catch (Exception ignored) {
            return "";
        }
    }
}
