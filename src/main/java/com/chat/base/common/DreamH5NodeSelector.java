/*
 * Picks a base URL for the dream H5 entry and reports it once, on the main thread, through a
 * Callback. A selection first waits up to 8000 ms for the node manifest. Depending on the
 * manifest, it then takes the first non-excluded node in a declared priority order, or probes
 * every valid node twice in parallel and ranks them by the probe results. Either way the result
 * passes through complete, which may swap in a CF candidate and prepare the web view tunnel before
 * deliver runs. Each background job, connection and pending request is registered on the
 * Selection, so cancel, timeout and delivery can tear them all down together.
 */
package com.chat.base.common;

import android.os.Handler;
import android.os.Looper;

import com.chat.base.WKBaseApplication;
import com.chat.base.customer.CustomerDiagnostics;
import com.chat.base.entity.DreamH5Nodes;
import com.chat.base.net.CFCandidatePool;
import com.chat.base.net.CFWebViewTunnel;
import com.chat.base.net.DreamCFQualityTest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public final class DreamH5NodeSelector {

    /**
     * One thread shared by every selection, so the manifest handling and the completion work of
     * concurrent selections run one at a time.
     */
    private static final ExecutorService COORDINATOR = Executors.newSingleThreadExecutor();
    /**
     * Shared pool for probe requests; with 32 threads, up to 32 probes run at once and the rest
     * queue.
     */
    private static final ExecutorService PROBES = Executors.newFixedThreadPool(32);
    /**
     * Single timer thread that fires each probe's 4000 ms hard deadline by disconnecting its
     * connection.
     */
    private static final ScheduledExecutorService DEADLINES =
            Executors.newSingleThreadScheduledExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Called once per Selection on the main thread; baseUrl is null when nothing was found and no
     * configured fallback applies.
     */
    public interface Callback {
        void onSelected(String baseUrl, boolean verified);
    }

    /**
     * Per-round state: closed is the single terminal flag, and once it is set every later
     * registration is cancelled on the spot.
     */
    public static final class Selection {
        private final AtomicBoolean closed = new AtomicBoolean();
        /**
         * Guarded by the Selection monitor, as is connections; release cancels and clears both.
         */
        private final List<Future<?>> work = new ArrayList<>();
        private final Set<HttpURLConnection> connections = new HashSet<>();
        private final CustomerDiagnostics.Session diagnostics =
                new CustomerDiagnostics.Session();
        /**
         * Random id sent with every diagnostics event so all events of one round can be grouped.
         */
        private final String round = UUID.randomUUID().toString();
        private final long started = System.nanoTime();
        private Runnable deadline;
        /**
         * Cancels the pending manifest request; it is set by ownGet and run by release.
         */
        private Runnable cancelGet;
        /**
         * Volatile because timeout sets it on the main thread while the coordinator thread reads
         * it; once true, a late manifest answer is ignored.
         */
        private volatile boolean manifestTimedOut;
        private Set<String> excludedOrigins;
        private String configuredFallback;
        private boolean recoverDns;
        /**
         * True when the manifest's entryMode is "priority"; this blocks the configured fallback.
         */
        private boolean priority;
        private boolean cfEnabled;
        /**
         * Set by fastestNode when a non-excluded node fails with dns_error; it also blocks the
         * configured fallback.
         */
        private boolean dnsFailed;
        private String version = "unknown";

        /**
         * Builds the field map from round_id, manifest_version, scheme and port (443 when the URL
         * has no explicit port), then adds values as key/value pairs; an odd trailing value is
         * dropped. Host stays empty when baseUrl is null or does not parse.
         */
        private void log(String event, String baseUrl, Object... values) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("round_id", round);
            fields.put("manifest_version", version);
            String host = "";
            if (baseUrl != null) {
                try {
                    URI uri = new URI(baseUrl);
                    host = uri.getHost();
                    fields.put("scheme", uri.getScheme());
                    fields.put("port", uri.getPort() < 0 ? 443 : uri.getPort());
                } catch (Exception ignored) {
                }
            }
            for (int i = 0; i + 1 < values.length; i += 2) {
                fields.put((String) values[i], values[i + 1]);
            }
            diagnostics.dream(event, host, fields);
        }

        /**
         * Only the first close wins the compare-and-set, so a cancel after delivery or an earlier
         * cancel does nothing.
         */
        public void cancel() {
            if (closed.compareAndSet(false, true)) {
                log("dream_cancelled", null, "reason", "cancelled");
                release();
            }
        }

        /**
         * Used by timeout without setting closed, so work registered afterwards is still accepted;
         * calling it twice is harmless because the collections are cleared.
         */
        private synchronized void release() {
            if (deadline != null) MAIN.removeCallbacks(deadline);
            Runnable get = cancelGet;
            if (get != null) get.run();
            for (Future<?> future : work) future.cancel(true);
            for (HttpURLConnection connection : connections) connection.disconnect();
            work.clear();
            connections.clear();
        }

        /**
         * If the round is already closed, the request is cancelled at once instead of being
         * stored.
         */
        private synchronized void ownGet(Runnable cancel) {
            if (closed.get()) cancel.run();
            else cancelGet = cancel;
        }

        private synchronized void own(Future<?> future) {
            if (closed.get()) future.cancel(true);
            else work.add(future);
        }

        /**
         * Returns false when closed; the probe then stops without using the connection, which is
         * already disconnected here.
         */
        private synchronized boolean own(HttpURLConnection connection) {
            if (closed.get()) {
                connection.disconnect();
                return false;
            }
            connections.add(connection);
            return true;
        }

        /**
         * Called from the probe's finally block so that a finished connection is not disconnected
         * again by release.
         */
        private synchronized void forget(HttpURLConnection connection) {
            connections.remove(connection);
        }

        /**
         * Runs on the coordinator. When CF is enabled, or DNS recovery was asked for, or no direct
         * URL exists, it asks the CF pool for its fastest candidate. A found candidate's origin
         * then replaces url, and in CF mode a missing candidate yields null. Otherwise it calls
         * failSelected on the pool. Tunnel preparation then happens on the main thread before
         * deliver.
         */
        private void complete(String url, boolean verified, Callback callback) {
            own(COORDINATOR.submit(() -> {
                if (closed.get()) return;
                CFCandidatePool pool = CFCandidatePool.get("dream");
                String selected = url;
                CFCandidatePool.Candidate candidate = null;
                if (cfEnabled || recoverDns || selected == null) {
                    pool.initialize(WKBaseApplication.getInstance().getContext());
                    pool.refreshAsync();
                    long cfStart = System.nanoTime();
                    // Outside CF mode, the fixed backup host is passed as the first argument of
                    // fastest.
                    String skip = cfEnabled
                            ? null
                            : "dream-api-backup-20261013.pages.dev";
                    // Without tunnel support no candidate is taken, so the direct url stays, or
                    // becomes null in CF mode.
                    if (CFWebViewTunnel.supported())
                        candidate = pool.fastest(skip, excludedOrigins);
                    if (candidate != null) selected = candidate.origin();
                    else if (cfEnabled) selected = null;
                    log("dream_selection", selected, "mode", "cf_candidates",
                            "reason", candidate == null ? "cf_unavailable" : "cf_selected",
                            "elapsed_ms", TimeUnit.NANOSECONDS.toMillis(
                                    System.nanoTime() - cfStart));
                } else {
                    pool.failSelected();
                }
                // Checked again because the pool work above can take time, during which the round
                // may have been cancelled.
                if (closed.get()) return;
                CFCandidatePool.Candidate primary = candidate;
                // The backup is the primary itself when the primary is on the fixed backup host.
                // Otherwise it is a second pool lookup, made only when a URL was chosen and the
                // tunnel is supported.
                CFCandidatePool.Candidate backup =
                        primary != null && "dream-api-backup-20261013.pages.dev".equals(primary.host)
                                ? primary
                                : selected != null && CFWebViewTunnel.supported()
                                ? pool.fastest("dream-api-backup-20261013.pages.dev", Collections.emptySet())
                                : null;
                String finalUrl = selected;
                // A CF candidate counts as verified even when the direct url was not.
                boolean finalVerified = verified || candidate != null;
                MAIN.post(() -> {
                    if (closed.get()) return;
                    // With no tunnel to set up, the old tunnel is cleared before delivering.
                    if (primary == null && backup == null) {
                        CFWebViewTunnel.clear(() -> deliver(finalUrl, finalVerified, callback));
                        return;
                    }
                    pool.selected(primary);
                    CFWebViewTunnel.prepare(primary, backup, () -> {
                        // The tunnel ended up on something other than the chosen primary. The pool
                        // is told the selection failed, and the round falls back to the direct url
                        // and verified flag it was given.
                        if (primary != null && CFWebViewTunnel.active() != primary) {
                            pool.failSelected();
                            CFWebViewTunnel.clear(() -> deliver(url, verified, callback));
                            return;
                        }
                        deliver(finalUrl, finalVerified, callback);
                    });
                });
            }));
        }

        /**
         * Posted so it runs on the main thread; the compare-and-set makes the first of deliver,
         * timeout completion and cancel the only outcome, and later deliveries are dropped.
         */
        private void deliver(String url, boolean verified, Callback callback) {
            MAIN.post(() -> {
                if (!closed.compareAndSet(false, true)) return;
                release();
                callback.onSelected(fallback(url), verified);
            });
        }

        /**
         * The configured fallback replaces null only outside priority mode and CF mode, when no
         * DNS failure was seen, and when a fallback was given; selectExcluding always passes null
         * for it.
         */
        private String fallback(String url) {
            if (url == null && !priority && !cfEnabled && !dnsFailed
                    && configuredFallback != null) {
                log("dream_fallback", configuredFallback, "reason", "configured_fallback");
                return configuredFallback;
            }
            return url;
        }

        /**
         * Runs on the main thread 8000 ms after start. It marks the manifest as timed out, cancels
         * the request and any work, then completes with no URL, so only the CF path or the
         * configured fallback can still produce one.
         */
        private void timeout(Callback callback) {
            if (closed.get()) return;
            manifestTimedOut = true;
            release();
            log("dream_manifest", null, "reason", "manifest_timeout",
                    "elapsed_ms", 8000);
            complete(null, false, callback);
        }
    }

    /**
     * Starts a round with no excluded origins and the given fallback URL.
     */
    public static Selection select(String configuredFallback, Callback callback) {
        return selectInternal(Collections.emptySet(), configuredFallback, false, callback);
    }

    public static Selection selectExcluding(Set<String> origins, Callback callback) {
        return selectExcluding(origins, false, callback);
    }

    /**
     * Starts a round that skips the given origins. recoverDns makes complete try CF candidates
     * even when a direct node was chosen.
     */
    public static Selection selectExcluding(Set<String> origins, boolean recoverDns,
            Callback callback) {
        return selectInternal(origins, null, recoverDns, callback);
    }

    private static Selection selectInternal(Set<String> origins,
            String configuredFallback, boolean recoverDns, Callback callback) {
        // Copied so that later changes to the caller's set cannot affect this round.
        Set<String> excluded = new HashSet<>(origins);
        CFCandidatePool.get("dream").initialize(WKBaseApplication.getInstance().getContext());
        Selection selection = new Selection();
        selection.configuredFallback = configuredFallback;
        selection.excludedOrigins = excluded;
        selection.recoverDns = recoverDns;
        // The same Runnable is posted and later removed, so timeout fires only when no manifest
        // arrived within 8000 ms.
        selection.deadline = () -> selection.timeout(callback);
        MAIN.postDelayed(selection.deadline, 8000);
        // The value returned by getDreamH5Nodes is kept as the cancel action for the pending
        // manifest request.
        selection.ownGet(WKCommonModel.getInstance().getDreamH5Nodes(manifest -> {
            if (selection.closed.get()) return;
            // A manifest that arrives after the deadline has fired is ignored; timeout already
            // started the completion.
            if (selection.manifestTimedOut) return;
            MAIN.removeCallbacks(selection.deadline);
            selection.priority = manifest != null &&
                    "priority".equals(manifest.entryMode);
            // CF mode is on when the manifest enables the candidate pool or the quality test is
            // enabled locally.
            selection.cfEnabled = (manifest != null && manifest.cfCandidatePoolEnabled)
                    || DreamCFQualityTest.enabled(WKBaseApplication.getInstance().getContext());
            selection.version = manifest != null && manifest.version != null
                    ? manifest.version : "unknown";
            selection.log("dream_manifest", null,
                    "manifest_count", manifest == null || manifest.nodes == null ? 0
                            : manifest.nodes.size(), "reason",
                    manifest == null ? "manifest_error" : "received");
            // In CF mode the direct nodes are neither probed nor used.
            if (selection.cfEnabled) {
                selection.complete(null, false, callback);
                return;
            }
            // An empty node list is still passed on in priority mode; priorityNode then rejects
            // the manifest because the primary id is not found.
            if (manifest == null || manifest.nodes == null ||
                    (manifest.nodes.isEmpty() && !selection.priority)) {
                selection.complete(null, false, callback);
                return;
            }
            // Node selection can block on probes, so it runs on the coordinator rather than the
            // main thread.
            selection.own(COORDINATOR.submit(() -> {
                if (selection.closed.get() || selection.manifestTimedOut) return;
                String selected = "priority".equals(manifest.entryMode)
                        ? priorityNode(manifest, excluded, selection)
                        : fastestNode(manifest, excluded, selection);
                selection.complete(selected, selected != null, callback);
            }));
        }));
        return selection;
    }

    /**
     * Picks a node without probing it. The whole manifest is rejected if any node is invalid, has
     * a non-positive or repeated id, shares an origin, or has a probe path other than
     * "/node-probe.json". It is also rejected when the primary or a backup id is missing, repeated
     * or unknown.
     */
    private static String priorityNode(DreamH5Nodes manifest,
            Set<String> excluded, Selection selection) {
        boolean valid = manifest.primaryNodeId > 0 && manifest.backupNodeIds != null;
        Map<Long, DreamH5Nodes.Node> byId = new HashMap<>();
        Set<String> origins = new HashSet<>();
        for (DreamH5Nodes.Node node : manifest.nodes) {
            // validNode runs first, so URI.create only ever sees a probe URL that has already
            // parsed.
            if (!validNode(node) || node.id <= 0 ||
                    !"/node-probe.json".equals(URI.create(node.probeUrl).getRawPath()) ||
                    byId.put(node.id, node) != null ||
                    !origins.add(DreamH5FailoverState.origin(node.url))) {
                valid = false;
                break;
            }
        }
        // Order is primary first, then the backups as listed; for example primary 3 with backups
        // [5, 7] tries 3, 5, 7.
        List<Long> order = new ArrayList<>();
        order.add(manifest.primaryNodeId);
        if (manifest.backupNodeIds != null) order.addAll(manifest.backupNodeIds);
        Set<Long> unique = new HashSet<>();
        for (Long id : order) {
            if (id == null || id <= 0 || !unique.add(id) || !byId.containsKey(id))
                valid = false;
        }
        DreamH5Nodes.Node selected = null;
        // The first id whose origin is not excluded wins; if all are excluded, the result is null
        // with reason no_candidate.
        if (valid) for (Long id : order) {
            DreamH5Nodes.Node node = byId.get(id);
            if (!excluded.contains(DreamH5FailoverState.origin(node.url))) {
                selected = node;
                break;
            }
        }
        selection.log("dream_selection", selected == null ? null : selected.url,
                "mode", "priority_direct",
                "node_id", selected == null ? 0L : selected.id,
                "manifest_count", manifest.nodes.size(),
                "measured_count", 0,
                "reason", !valid ? "invalid_priority_manifest"
                        : selected == null ? "no_candidate" : "priority_direct");
        return selected == null ? null : selected.url;
    }

    /**
     * Submits every probe before reading any result. Each valid node with a distinct origin is
     * probed twice, so with 3 candidates there are 6 futures, all running in parallel on the
     * shared pool. Nodes whose origin is excluded are still probed and logged, but cannot be
     * selected.
     */
    private static String fastestNode(DreamH5Nodes manifest, Set<String> excluded,
            Selection selection) {
        List<DreamH5Nodes.Node> candidates = new ArrayList<>();
        Set<String> origins = new HashSet<>();
        for (DreamH5Nodes.Node node : manifest.nodes) {
            if (!validNode(node)) continue;
            // For nodes sharing an origin, only the first in manifest order is kept.
            if (!origins.add(DreamH5FailoverState.origin(node.url))) continue;
            candidates.add(node);
        }
        if (candidates.isEmpty()) {
            selection.log("dream_selection", null, "manifest_count",
                    manifest.nodes.size(), "measured_count", 0,
                    "rejected_count", manifest.nodes.size(),
                    "reason", "no_candidate");
            return null;
        }
        try {
            List<Future<ProbeResult>> futures = new ArrayList<>();
            for (int attempt = 0; attempt < 2; attempt++) {
                for (DreamH5Nodes.Node node : candidates) {
                    if (selection.closed.get() || Thread.currentThread().isInterrupted())
                        return null;
                    int currentAttempt = attempt + 1;
                    Future<ProbeResult> future =
                            PROBES.submit(() -> probe(node, selection, currentAttempt));
                    selection.own(future);
                    futures.add(future);
                }
            }
            Map<String, Long> totalMillis = new HashMap<>();
            Map<String, Integer> successes = new HashMap<>();
            Map<String, DreamH5Nodes.Node> nodeByUrl = new HashMap<>();
            int measured = 0;
            // Results are read in submission order and get blocks until each probe ends; futures
            // cancelled by release are skipped.
            for (Future<ProbeResult> future : futures) {
                if (selection.closed.get() || Thread.currentThread().isInterrupted())
                    return null;
                if (future.isCancelled()) continue;
                try {
                    ProbeResult result = future.get();
                    // A null result means the probe stopped because the selection closed.
                    if (result == null) continue;
                    measured++;
                    String url = result.node.url;
                    boolean excludedOrigin = excluded.contains(DreamH5FailoverState.origin(url));
                    selection.log("dream_probe", url,
                            "node_id", result.node.id,
                            "attempt", result.attempt,
                            "success", result.success ? 1 : 0,
                            "excluded", excludedOrigin ? 1 : 0,
                            "elapsed_ms", result.millis,
                            "http_status", result.status,
                            "error_code", result.error,
                            "reason", result.reason);
                    // A DNS failure on an eligible node suppresses the configured fallback.
                    if (!excludedOrigin && "dns_error".equals(result.reason)) {
                        selection.dnsFailed = true;
                    }
                    if (!result.success || excludedOrigin) continue;
                    totalMillis.put(url,
                            totalMillis.getOrDefault(url, 0L) + result.millis);
                    successes.put(url, successes.getOrDefault(url, 0) + 1);
                    nodeByUrl.put(url, result.node);
                } catch (InterruptedException exception) {
                    // Rethrown to the outer catch, which restores the interrupt flag and gives up
                    // the round's result.
                    throw exception;
                } catch (Exception ignored) {
                    // Individual probe failures are represented by their future result.
                }
            }
            DreamH5Nodes.Node selected = null;
            double bestAverage = Double.MAX_VALUE;
            int bestSuccesses = 0;
            // Ranking is by more successes first, then lower average time, then lower sort, then
            // the smaller URL string. For example, A with two successes totalling 600 ms (average
            // 300) beats B with one success at 100 ms.
            for (DreamH5Nodes.Node node : nodeByUrl.values()) {
                int count = successes.get(node.url);
                double average = totalMillis.get(node.url)
                        / (double) count;
                // bestSuccesses starts at 0 and every node here has at least one success, so the
                // first node examined is always taken.
                if (count > bestSuccesses ||
                        (count == bestSuccesses && (average < bestAverage ||
                                (average == bestAverage && (selected == null ||
                                        node.sort < selected.sort ||
                                        (node.sort == selected.sort &&
                                                node.url.compareTo(selected.url) < 0)))))) {
                    bestAverage = average;
                    selected = node;
                    bestSuccesses = count;
                }
            }
            int excludedCount = 0;
            for (DreamH5Nodes.Node node : candidates) {
                if (excluded.contains(DreamH5FailoverState.origin(node.url))) excludedCount++;
            }
            selection.log("dream_selection", selected == null ? null : selected.url,
                    "node_id", selected == null ? 0L : selected.id,
                    "success_count", bestSuccesses,
                    "sample_count", 2,
                    "manifest_count", manifest.nodes.size(),
                    "eligible_count", candidates.size() - excludedCount,
                    "excluded_count", excludedCount,
                    "rejected_count", manifest.nodes.size() - candidates.size(),
                    "measured_count", measured / 2,
                    "elapsed_ms", TimeUnit.NANOSECONDS.toMillis(
                            System.nanoTime() - selection.started),
                    "reason", selected == null ? "no_candidate"
                            : bestSuccesses == 2 ? "stable_fastest" : "degraded_fastest");
            return selected == null ? null : selected.url;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * A base URL is valid only as https with a host, no user info, path, query or fragment. Its
     * probe URL must be https on the same host, ignoring case, and the same port, with a non-empty
     * path and no query or fragment. Since getPort is -1 when the port is omitted, an explicit
     * :443 on only one of the two fails the check.
     */
    private static boolean validNode(DreamH5Nodes.Node node) {
        if (node == null || node.url == null || node.probeUrl == null) return false;
        try {
            URI url = new URI(node.url);
            URI probe = new URI(node.probeUrl);
            return "https".equalsIgnoreCase(url.getScheme()) && url.getHost() != null &&
                    url.getUserInfo() == null && (url.getRawPath() == null ||
                    url.getRawPath().isEmpty()) && url.getRawQuery() == null &&
                    url.getRawFragment() == null && "https".equalsIgnoreCase(probe.getScheme()) &&
                    url.getHost().equalsIgnoreCase(probe.getHost()) &&
                    url.getPort() == probe.getPort() && probe.getUserInfo() == null &&
                    probe.getRawPath() != null && !probe.getRawPath().isEmpty() &&
                    probe.getRawQuery() == null && probe.getRawFragment() == null;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Mutable result filled in by probe; reason starts as network_error and millis is always set
     * in probe's finally block.
     */
    private static final class ProbeResult {
        final DreamH5Nodes.Node node;
        final int attempt;
        boolean success;
        long millis;
        int status;
        int error;
        String reason = "network_error";

        ProbeResult(DreamH5Nodes.Node node, int attempt) {
            this.node = node;
            this.attempt = attempt;
        }
    }

    /**
     * Returns null only when the round is closed or the thread is interrupted; fastestNode skips
     * null results. Success needs a 200 status and a body of at most 1024 bytes that is JSON with
     * "app" equal to "dream-h5", all within 4 seconds.
     */
    private static ProbeResult probe(DreamH5Nodes.Node node, Selection selection, int attempt) {
        long started = System.nanoTime();
        ProbeResult result = new ProbeResult(node, attempt);
        HttpURLConnection connection = null;
        Future<?> killer = null;
        AtomicBoolean timedOut = new AtomicBoolean();
        try {
            if (selection.closed.get() || Thread.currentThread().isInterrupted()) return null;
            // A fresh random query value on each attempt keeps a cached answer from being
            // measured.
            connection = (HttpURLConnection) new URL(node.probeUrl + "?__dream_probe=" +
                    UUID.randomUUID()).openConnection();
            if (!selection.own(connection)) return null;
            HttpURLConnection current = connection;
            // The connect and read timeouts of 3000 ms apply to each step, so this 4000 ms timer
            // disconnects the connection to bound the whole exchange.
            killer = DEADLINES.schedule(() -> {
                timedOut.set(true);
                current.disconnect();
            }, 4000, TimeUnit.MILLISECONDS);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // A redirect is not followed; its 3xx status is reported as http_error.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            result.status = connection.getResponseCode();
            if (result.status != 200) {
                result.reason = "http_error";
                return result;
            }
            InputStream input = connection.getInputStream();
            try (ByteArrayOutputStream body = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[256];
                for (int count; (count = input.read(buffer)) != -1; ) {
                    if (selection.closed.get() || Thread.currentThread().isInterrupted()) return null;
                    if (timedOut.get()) {
                        result.reason = "deadline";
                        return result;
                    }
                    body.write(buffer, 0, count);
                    if (body.size() > 1024) {
                        result.reason = "invalid_response";
                        return result;
                    }
                }
                // A body that is not valid JSON throws here, and the outer catch then reports
                // network_error.
                if (body.size() == 0 ||
                        !"dream-h5".equals(new JSONObject(body.toString("UTF-8"))
                                .optString("app"))) {
                    result.reason = "invalid_response";
                    return result;
                }
            } finally {
                if (input != null) input.close();
            }
            // The clock is checked as well, since the deadline can pass while the last bytes are
            // read.
            result.success = !timedOut.get() &&
                    System.nanoTime() - started < TimeUnit.SECONDS.toNanos(4);
            result.reason = result.success ? "ok" : "deadline";
            return result;
        } catch (Exception exception) {
            // A timeout from either the timer or the socket counts as deadline with error -1001;
            // TLS and DNS failures get their own reasons, and everything else is network_error
            // with error -1.
            result.reason = timedOut.get() || exception instanceof SocketTimeoutException
                    ? "deadline"
                    : exception instanceof SSLException ? "tls_error"
                    : exception instanceof UnknownHostException ? "dns_error"
                    : "network_error";
            result.error = result.reason.equals("deadline") ? -1001 : -1;
            return result;
        } finally {
            // Runs on every exit, including the null returns, so the timer is always cancelled and
            // the connection is unregistered before it is disconnected.
            result.millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started);
            if (killer != null) killer.cancel(false);
            if (connection != null) {
                selection.forget(connection);
                connection.disconnect();
            }
        }
    }
}
