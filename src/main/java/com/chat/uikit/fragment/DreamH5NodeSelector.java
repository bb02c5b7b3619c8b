/*
 * Picks a base URL for an H5 page by timing live probes against candidate nodes, and falls back to
 * a given URL when no node can be used. select fetches the node list, then hands the work to a
 * single coordinator thread. fastestNode screens each node with validNode, sends two probe
 * requests per valid node on a four-thread pool, and averages the timings per URL. It picks the
 * lowest sort value among nodes near the best average. The result is always delivered on the main
 * thread.
 */
package com.chat.uikit.fragment;

import android.os.Handler;
import android.os.Looper;

import com.chat.base.common.WKCommonModel;
import com.chat.base.entity.DreamH5Nodes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class DreamH5NodeSelector {

    /**
     * The url passed in is either a probed node's url (fromProbe true) or the fallback (fromProbe
     * false).
     */
    interface Callback {
        void onSelected(String url, boolean fromProbe);
    }

    /**
     * A single thread runs one selection at a time, so overlapping select calls queue behind each
     * other rather than sharing the probe pool at once.
     */
    private static final ExecutorService COORDINATOR = Executors.newSingleThreadExecutor();
    private static final ExecutorService PROBES = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The callback runs once, posted to the main looper, whether the node list is missing, empty
     * or fully probed.
     */
    static void select(String fallbackUrl, Callback callback) {
        WKCommonModel.getInstance().getDreamH5Nodes(nodes -> {
            if (nodes == null || nodes.nodes == null || nodes.nodes.isEmpty()) {
                MAIN.post(() -> callback.onSelected(fallbackUrl, false));
                return;
            }
            COORDINATOR.execute(() -> {
                String fastest = fastestNode(nodes);
                MAIN.post(() -> callback.onSelected(fastest != null ? fastest : fallbackUrl, fastest != null));
            });
        });
    }

    private static String fastestNode(DreamH5Nodes data) {
        List<Callable<ProbeResult>> tasks = new ArrayList<>();
        for (DreamH5Nodes.Node node : data.nodes) {
            // The cap is checked before each valid node adds its two tasks, so at most eight nodes
            // are probed. Invalid nodes do not count toward it.
            if (tasks.size() >= 16) break;
            if (!validNode(node)) continue;
            tasks.add(() -> probe(node));
            tasks.add(() -> probe(node));
        }
        if (tasks.isEmpty()) return null;
        try {
            // Tasks still running after four seconds are cancelled, and the skip below drops them.
            // A slow node then simply has fewer samples.
            List<Future<ProbeResult>> results = PROBES.invokeAll(tasks, 4, TimeUnit.SECONDS);
            Map<String, Long> totals = new HashMap<>();
            Map<String, Integer> counts = new HashMap<>();
            Map<String, DreamH5Nodes.Node> nodes = new HashMap<>();
            for (Future<ProbeResult> future : results) {
                if (future.isCancelled()) continue;
                try {
                    ProbeResult result = future.get();
                    if (result == null) continue;
                    // Results are keyed by url, so entries that share a url pool their timings,
                    // and the node from the last such result is kept.
                    String key = result.node.url;
                    totals.put(key, totals.getOrDefault(key, 0L) + result.millis);
                    counts.put(key, counts.getOrDefault(key, 0) + 1);
                    nodes.put(key, result.node);
                } catch (Exception ignored) {}
            }
            long best = Long.MAX_VALUE;
            for (DreamH5Nodes.Node node : nodes.values()) {
                // Averages use integer division. For example, probes of 100 and 121 ms give 110,
                // so with a best of 110 any node averaging up to 140 stays eligible below.
                best = Math.min(best, totals.get(node.url) / counts.get(node.url));
            }
            // Among nodes within 30 ms of the fastest average, prefer the lowest sort value
            DreamH5Nodes.Node selected = null;
            for (DreamH5Nodes.Node node : nodes.values()) {
                if (totals.get(node.url) / counts.get(node.url) > best + 30L) continue;
                if (selected == null || node.sort < selected.sort) selected = node;
            }
            return selected != null ? selected.url : null;
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the coordinator thread see the interruption, and
            // the caller gets the fallback.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * The node url must be a bare https origin. The probe url must be https on the same host and
     * port, with a non-empty path and no query or fragment. Ports compare as written, so an
     * explicit :443 on only one side fails, because the unspecified port is -1.
     */
    private static boolean validNode(DreamH5Nodes.Node node) {
        if (node == null || node.url == null || node.probeUrl == null) return false;
        try {
            URI host = new URI(node.url);
            URI probe = new URI(node.probeUrl);
            return "https".equalsIgnoreCase(host.getScheme()) && host.getHost() != null
                    && host.getUserInfo() == null
                    && (host.getRawPath() == null || host.getRawPath().isEmpty())
                    && host.getRawQuery() == null && host.getRawFragment() == null
                    && "https".equalsIgnoreCase(probe.getScheme())
                    && host.getHost().equalsIgnoreCase(probe.getHost())
                    && host.getPort() == probe.getPort()
                    && probe.getUserInfo() == null && probe.getRawPath() != null
                    && !probe.getRawPath().isEmpty() && probe.getRawQuery() == null
                    && probe.getRawFragment() == null;
        } catch (Exception e) {
            return false;
        }
    }

    private static ProbeResult probe(DreamH5Nodes.Node node) {
        HttpURLConnection conn = null;
        try {
            // The random query value gives every request a distinct URL, so neither probe of a
            // node can be answered from a cache.
            URL url = new URL(node.probeUrl + "?__dream_probe=" + UUID.randomUUID());
            // Timing covers connecting, the response, reading the body and parsing the JSON, not
            // just the first byte.
            long start = System.nanoTime();
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            if (conn.getResponseCode() != 200) return null;
            try (InputStream input = conn.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[256];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                    // Bodies over 1024 bytes are rejected partway through reading instead of being
                    // fully buffered.
                    if (output.size() > 1024) return null;
                }
                if (output.size() == 0) return null;
                JSONObject body = new JSONObject(output.toString("UTF-8"));
                // Only a JSON body whose app field equals the expected marker counts as a live
                // node. Any other reply or parse failure yields null.
                if (!"dream-h5".equals(body.optString("app"))) return null;
                return new ProbeResult(node, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static final class ProbeResult {
        final DreamH5Nodes.Node node;
        final long millis;

        ProbeResult(DreamH5Nodes.Node node, long millis) {
            this.node = node;
            this.millis = millis;
        }
    }
}
