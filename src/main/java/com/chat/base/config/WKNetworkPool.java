/*
 * Chooses the API and IM endpoints the app uses by probing candidate nodes and remembering the
 * winner, all through one process-wide singleton. API selection goes through select: it probes the
 * directory's API nodes plus the candidate pool's nodes, filters them against cooldowns and
 * exclusions under the failedUntil lock, and publishes the best one into active. IM selection runs
 * on its own single-thread executor and hands its result to a main-thread consumer. A generation
 * counter is bumped on every connectivity change and voids probes, selections and directory
 * refreshes that began before it. The node directory is fetched from the nodes themselves,
 * versioned, and persisted to shared preferences.
 */
package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.CFCandidatePool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统一线路选择：探测 API 与 IM 节点，并记录当前选中节点。
 */
public final class WKNetworkPool {
    private static final WKNetworkPool INSTANCE = new WKNetworkPool();
    public static WKNetworkPool get() { return INSTANCE; }

    /**
     * Serializes the startup selection, reselection after a network change and queued background
     * directory refreshes.
     */
    private final ExecutorService control = Executors.newSingleThreadExecutor();
    /**
     * Runs every selectIM body in order, which is why imOwner is read and written without a lock.
     */
    private final ExecutorService imControl = Executors.newSingleThreadExecutor();
    /**
     * Domain-name API nodes are probed here and direct-IP API nodes on directProbes; IM probes use
     * their own two pools and do not queue behind API probes.
     */
    private final ExecutorService probes = Executors.newFixedThreadPool(3);
    private final ProbeFailureDiagnostics probeFailures = new ProbeFailureDiagnostics();
    private final ExecutorService directProbes = Executors.newFixedThreadPool(3);
    private final ExecutorService imDomainProbes = Executors.newFixedThreadPool(2);
    private final ExecutorService imDirectProbes = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Maps node key to its cooldown, and doubles as the lock for generation, selectedAt, fetchedAt
     * and both recovery windows. Removals use remove(key, cooldown), so only the exact Cooldown
     * instance that was observed is cleared, and a newer failure recorded in the meantime
     * survives.
     */
    private final Map<String, Cooldown> failedUntil = new ConcurrentHashMap<>();
    private final Map<String, OkHttpClient> clients = new ConcurrentHashMap<>();
    /**
     * In-flight calls that cancelCalls can abort; read adds and removes its own calls.
     */
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();
    /**
     * Only ever grows, so a host stays managed after a newer directory drops it.
     */
    private final Set<String> managedHosts = ConcurrentHashMap.newKeySet();
    private volatile boolean initialized;
    private volatile boolean enabled;
    private volatile NetworkDirectory directory = NetworkDirectory.bootstrap();
    /**
     * Guarantees that at most one background refresh is queued at a time.
     */
    private final AtomicBoolean directoryRefreshQueued = new AtomicBoolean();
    private final Object directoryRefreshLock = new Object();
    private volatile NetworkDirectory.Node active;
    private volatile long fetchedAt;
    private volatile long selectedAt;
    private volatile long generation;
    /**
     * IM node handed to a consumer but not yet confirmed by imConnected.
     */
    private volatile NetworkDirectory.Node imPending;
    private String imOwner = "";
    /**
     * Earliest uptime at which another recovery pass over cooled-down IM nodes may run;
     * apiRecoveryAfter plays the same role for API nodes.
     */
    private long imRecoveryAfter;
    private long apiRecoveryAfter;
    private SharedPreferences prefs;

    /**
     * Registers the bootstrap hosts, so manages already works before initialize runs.
     */
    private WKNetworkPool() { rememberHosts(directory); }

    /**
     * The enabled flag is updated on every call, but setup runs only once; a later call with false
     * turns off manages and selectIM without unregistering the network callback.
     */
    public synchronized void initialize(Context context, boolean enabled) {
        this.enabled = enabled;
        if (!enabled || initialized) return;
        initialized = true;
        CFCandidatePool.get("zhonghe").initialize(context);
        prefs = context.getApplicationContext().getSharedPreferences("network_directory", Context.MODE_PRIVATE);
        try {
            // A cached directory replaces the bootstrap only when its version is not older, and a
            // parse failure leaves the bootstrap in place.
            NetworkDirectory cached = NetworkDirectory.parse(prefs.getString("directory", ""));
            if (cached.version >= directory.version) {
                directory = cached;
                rememberHosts(directory);
            }
        } catch (RuntimeException ignored) {}
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both gaining and losing the default network reset selection state.
        if (manager != null) manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override public void onAvailable(Network network) { networkChanged(); }
            @Override public void onLost(Network network) { networkChanged(); }
        });
        // The first selection runs in the background and only fills active; its failure is ignored
        // because later select calls retry.
        control.execute(() -> { try { select(false, Collections.emptySet()); } catch (IOException ignored) {} });
    }

    /**
     * Bumps generation under the lock, so an in-flight selection throws in publishSelection and an
     * in-flight refresh discards its result. It also clears every cooldown and recovery window,
     * because failures seen on the old network say nothing about the new one.
     */
    private void networkChanged() {
        synchronized (failedUntil) {
            generation++;
            selectedAt = 0L;
            fetchedAt = 0L;
            failedUntil.clear();
            imRecoveryAfter = 0L;
            apiRecoveryAfter = 0L;
        }
        control.execute(() -> { try { select(false, Collections.emptySet()); } catch (IOException ignored) {} });
    }

    private void rememberHosts(NetworkDirectory directory) {
        for (NetworkDirectory.Node node : directory.api) managedHosts.add(node.host);
    }

    /**
     * True only for https URLs whose host appeared in some directory seen so far; an http URL to
     * the same host returns false.
     */
    public boolean manages(HttpUrl url) {
        return enabled && "https".equals(url.scheme()) && managedHosts.contains(url.host());
    }

    /**
     * Rebuilt from the pool on every call, with port 443 and priority 900; best breaks equal
     * timings toward the lower priority value.
     */
    private List<NetworkDirectory.Node> cfNodes() {
        List<NetworkDirectory.Node> result = new ArrayList<>();
        for (CFCandidatePool.Candidate candidate : CFCandidatePool.get("zhonghe").candidates()) {
            result.add(new NetworkDirectory.Node(candidate.nodeId(), candidate.origin(), candidate.ip,
                    candidate.host, 443, 900));
        }
        return result;
    }

    /**
     * Returns a merged view built fresh each time, while the stored and persisted directory holds
     * only parsed or bootstrap content.
     */
    public NetworkDirectory directory() { return directory.addingApi(cfNodes()); }
    public boolean enabled() { return enabled; }
    /**
     * Null before the first successful selection and after a directory refresh drops the active
     * node.
     */
    public NetworkDirectory.Node current() { return active; }

    public void failed(NetworkDirectory.Node node) {
        if (node == null) return;
        // A failed CF node asks the candidate pool to refresh its IPs in the background.
        if (node.id.startsWith("cf-")) CFCandidatePool.get("zhonghe").refreshAfterFailureAsync();
        synchronized (failedUntil) {
            // The cooldown ends cooldownSeconds after now; for example, 30 gives until = now +
            // 30000 ms. Clearing fetchedAt forces the next select to refresh the directory, and
            // clearing selectedAt (only for the active node) stops select from returning it from
            // the fast path.
            failedUntil.put(node.key(), new Cooldown(now() + directory.cooldownSeconds * 1000L));
            fetchedAt = 0L;
            if (active != null && active.key().equals(node.key())) selectedAt = 0L;
        }
    }

    /**
     * Probes the node in the background and marks it failed only if the probe fails. The
     * generation and the Cooldown instance are captured first, so the verdict is dropped if the
     * network changed or the node's cooldown was set or cleared while probing. failed re-enters
     * the same monitor, which Java allows.
     */
    public void failedIfUnhealthy(NetworkDirectory.Node node) {
        if (node == null) return;
        long observedGeneration;
        Cooldown observedCooldown;
        synchronized (failedUntil) {
            observedGeneration = generation;
            observedCooldown = failedUntil.get(node.key());
        }
        (node.direct() ? directProbes : probes).execute(() -> {
            Result result = probe(node, false);
            synchronized (failedUntil) {
                if (observedGeneration != generation || observedCooldown != failedUntil.get(node.key())) return;
                if (!result.healthy) failed(node);
            }
        });
    }

    private void recover(List<Result> results, long observedGeneration, Map<String, Cooldown> observed) {
        synchronized (failedUntil) {
            if (observedGeneration != generation) return;
            for (Result result : results) {
                if (!result.healthy) continue;
                Cooldown cooldown = observed.get(result.node.key());
                if (cooldown != null) failedUntil.remove(result.node.key(), cooldown);
            }
        }
    }

    /**
     * A cf- node counts only while the candidate pool still lists it; any other node needs to be
     * absent from excluded and have no unexpired cooldown.
     */
    private boolean available(NetworkDirectory.Node node, Set<String> excluded) {
        boolean cfCurrent = !node.id.startsWith("cf-") || cfNodes().stream()
                .anyMatch(candidate -> candidate.key().equals(node.key()));
        if (!cfCurrent) return false;
        Cooldown cooldown = failedUntil.get(node.key());
        return !excluded.contains(node.key()) && (cooldown == null || cooldown.until <= now());
    }

    /**
     * Synchronized, so only one selection probes at a time. The fast path returns active while it
     * is still available and was picked within ttlSeconds; with a ttl of 300 s and a pick 100 s
     * ago, current is returned with no probing.
     */
    public synchronized NetworkDirectory.Node select(boolean forceProbe, Set<String> excluded) throws IOException {
        NetworkDirectory.Node current = active;
        if (!forceProbe && current != null && available(current, excluded) && selectedAt > 0
                && now() - selectedAt < directory.ttlSeconds * 1000L) return current;
        long requestGeneration = generation;
        // Refresh when forced, when no fetch has happened yet, or when the last fetch is at least
        // one ttl old.
        boolean refreshDirectory = forceProbe || now() - fetchedAt >= directory.ttlSeconds * 1000L || fetchedAt == 0;
        NetworkDirectory snapshot = directory();
        NetworkDirectory.Node selected = publishSelection(probeAutomatically(snapshot.api, excluded,
                false, snapshot.selectionTimeoutMs), current, excluded, requestGeneration);
        // On success the refresh is only queued, so the caller does not wait for it.
        if (selected != null) {
            if (refreshDirectory) queueDirectoryRefresh();
            return selected;
        }
        // On failure the refresh runs inline, and a second probe round happens only if it produced
        // a non-excluded key absent from the first snapshot; otherwise the same set would be
        // probed again.
        if (refreshDirectory) {
            refreshDirectory();
            NetworkDirectory updated = directory();
            Set<String> originalKeys = new HashSet<>();
            for (NetworkDirectory.Node node : snapshot.api) originalKeys.add(node.key());
            boolean hasAddedCandidate = updated.api.stream().anyMatch(node -> !excluded.contains(node.key())
                    && !originalKeys.contains(node.key()));
            if (hasAddedCandidate) selected = publishSelection(probeAutomatically(updated.api, excluded, false,
                    updated.selectionTimeoutMs), current, excluded, requestGeneration);
        }
        if (selected == null) throw new IOException("暂时没有可用线路，请稍后重试");
        return selected;
    }

    /**
     * Re-filters the results under the lock because the directory or the cooldowns may have
     * changed during probing. The generation check comes after picking, so a network change
     * discards even a good result by throwing.
     */
    private NetworkDirectory.Node publishSelection(List<Result> results, NetworkDirectory.Node current,
                                                   Set<String> excluded, long requestGeneration) throws IOException {
        synchronized (failedUntil) {
            Set<String> currentKeys = new HashSet<>();
            for (NetworkDirectory.Node node : directory().api) currentKeys.add(node.key());
            List<Result> current_valid = new ArrayList<>(results);
            current_valid.removeIf(result -> !currentKeys.contains(result.node.key())
                    || !available(result.node, excluded));
            NetworkDirectory.Node selected = best(current_valid, current);
            if (requestGeneration != generation) throw new IOException("网络已变化，请重新连接");
            // Empty results keep the previous in-memory selection.
            if (selected != null) { active = selected; selectedAt = now(); }
            return selected;
        }
    }

    /**
     * The flag is reset in finally, so a refresh that throws does not block later ones.
     */
    private void queueDirectoryRefresh() {
        if (!directoryRefreshQueued.compareAndSet(false, true)) return;
        control.execute(() -> {
            try {
                refreshDirectory();
            } finally {
                directoryRefreshQueued.set(false);
            }
        });
    }

    /**
     * Picks the fastest healthy result and breaks ties toward the lower priority value. Example:
     * current at 220 ms and fastest at 100 ms in the same mode gives 220 <= 250, so current is
     * kept; at 300 ms it switches.
     */
    private NetworkDirectory.Node best(List<Result> results, NetworkDirectory.Node current) {
        Result fastest = null;
        Result currentResult = null;
        for (Result result : results) {
            if (!result.healthy) continue;
            if (fastest == null || result.ms < fastest.ms
                    || result.ms == fastest.ms && result.node.priority < fastest.node.priority) fastest = result;
            if (current != null && result.node.key().equals(current.key())) currentResult = result;
        }
        // Keep the current node unless the fastest one differs in direct mode or is more than 150 ms faster.
        if (currentResult != null && fastest != null && currentResult.node.direct() == fastest.node.direct()
                && currentResult.ms <= fastest.ms + 150L) return currentResult.node;
        return fastest != null ? fastest.node : null;
    }

    private void refreshDirectory() {
        // Only one directory refresh runs at a time.
        synchronized (directoryRefreshLock) { refreshDirectoryLocked(); }
    }

    /**
     * Probe targets are the merged directory nodes plus any bootstrap nodes missing from it, so
     * the bootstrap entries stay reachable as a fallback. A response counts only if its version is
     * at least the version seen at the start, and the per-group timeout is capped at 3500 ms.
     */
    private void refreshDirectoryLocked() {
        long observedGeneration = generation;
        CFCandidatePool.get("zhonghe").refreshAsync();
        List<NetworkDirectory.Node> nodes = new ArrayList<>(directory().api);
        Set<String> directoryNodeKeys = new HashSet<>();
        for (NetworkDirectory.Node node : nodes) directoryNodeKeys.add(node.key());
        for (NetworkDirectory.Node node : NetworkDirectory.bootstrap().api) {
            if (directoryNodeKeys.add(node.key())) nodes.add(node);
        }
        long requiredVersion = directory.version;
        int timeout = Math.min(3500, directory.probeTimeoutMs);
        String raw = null;
        // Race the domain nodes first, then the direct nodes; each group gets the full timeout.
        for (boolean directMode : new boolean[]{false, true}) {
            List<Callable<String>> modeProbes = new ArrayList<>();
            // Each task turns any error into null, so one broken node makes first move on to the
            // next completion instead of ending the race.
            for (NetworkDirectory.Node node : nodes) if (node.direct() == directMode) modeProbes.add(() -> {
                try {
                    String value = read(node, "/v1/common/network-nodes", timeout);
                    return NetworkDirectory.parse(value).version >= requiredVersion ? value : null;
                } catch (Exception error) {
                    return null;
                }
            });
            raw = first(modeProbes, timeout, directMode);
            if (raw != null) break;
        }
        synchronized (failedUntil) {
            // After a network change the fetched data is dropped and fetchedAt is left alone, so
            // the next select refreshes again.
            if (observedGeneration != generation) return;
            if (raw != null) {
                NetworkDirectory updated = NetworkDirectory.parse(raw);
                // Re-checked under the lock against the directory as it is now, not as it was when
                // the fetch began.
                if (updated.version >= directory.version) {
                    directory = updated;
                    rememberHosts(directory);
                    if (prefs != null) prefs.edit().putString("directory", raw).apply();
                    NetworkDirectory.Node currentNode = active;
                    NetworkDirectory mergedDirectory = updated.addingApi(cfNodes());
                    // Clearing active forces the next select to probe again instead of keeping a
                    // node that left the directory.
                    if (currentNode != null && mergedDirectory.api.stream()
                            .noneMatch(node -> node.key().equals(currentNode.key()))) active = null;
                }
            }
            // Set even when nothing was fetched, so a failed refresh waits a full ttl unless
            // failed clears fetchedAt first.
            fetchedAt = now();
        }
    }

    /**
     * Returns the first non-null value to complete before one shared deadline. It returns null on
     * timeout, when every task yields null, on interruption, or on any exception from get. The
     * finally block cancels every future with interrupt, including those still running.
     */
    private <T> T first(List<Callable<T>> tasks, int timeout, boolean direct) {
        ExecutorCompletionService<T> completion = new ExecutorCompletionService<>(
                direct ? directProbes : probes);
        List<java.util.concurrent.Future<T>> futures = new ArrayList<>();
        long deadline = now() + timeout;
        try {
            for (Callable<T> task : tasks) futures.add(completion.submit(task));
            for (int index = 0; index < futures.size(); index++) {
                java.util.concurrent.Future<T> next = completion.poll(
                        Math.max(0L, deadline - now()), TimeUnit.MILLISECONDS);
                if (next == null) return null;
                T value = next.get();
                if (value != null) return value;
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        } catch (Exception ignored) {
        } finally {
            for (java.util.concurrent.Future<T> future : futures) future.cancel(true);
        }
        return null;
    }

    /**
     * defaultPort selects the IM pools and socket probes; nodes that are not available are
     * filtered out before probing.
     */
    private List<Result> probeGroups(List<NetworkDirectory.Node> nodes, Set<String> excluded,
                                     boolean defaultPort, boolean allResults, int totalMs) {
        return EndpointRace.measure(nodes, node -> available(node, excluded),
                node -> probe(node, defaultPort),
                defaultPort ? imDomainProbes : probes,
                defaultPort ? imDirectProbes : directProbes,
                totalMs, allResults);
    }

    /**
     * When some requested nodes are cooling down, the first pass over available nodes gets half
     * the budget (4000 becomes 2000). Only if it finds nothing healthy does a second pass probe
     * the cooled nodes with the time left, at most once per 5 s per kind. A recovered node is
     * added only if its exact Cooldown instance could be removed and the network did not change.
     */
    private List<Result> probeAutomatically(List<NetworkDirectory.Node> nodes, Set<String> excluded,
                                           boolean defaultPort, int requestedTotal) {
        long started = now();
        long observedGeneration = generation;
        Map<String, Cooldown> cooling = new HashMap<>();
        synchronized (failedUntil) {
            // API traffic must not speed-test a cooled-down node on every request. Expose a
            // cooldown at most once per short window; IM has its own separate recovery window.
            if (started >= (defaultPort ? imRecoveryAfter : apiRecoveryAfter)) {
                for (NetworkDirectory.Node node : nodes) {
                    Cooldown cooldown = failedUntil.get(node.key());
                    if (!excluded.contains(node.key()) && cooldown != null && cooldown.until > started) cooling.put(node.key(), cooldown);
                }
            }
        }
        List<Result> results = probeGroups(nodes, excluded, defaultPort, false,
                cooling.isEmpty() ? requestedTotal : Math.max(1, requestedTotal / 2));
        boolean hasAvailable = results.stream().anyMatch(result -> result.healthy && available(result.node, excluded));
        if (!hasAvailable && !cooling.isEmpty()) {
            int remaining = (int) Math.max(0L, requestedTotal - (now() - started));
            if (remaining == 0) return results;
            synchronized (failedUntil) {
                // Checked again because another thread may have opened a recovery pass, or the
                // network may have changed, while the first pass ran.
                if (observedGeneration != generation || now() < (defaultPort ? imRecoveryAfter : apiRecoveryAfter)) return results;
                if (defaultPort) imRecoveryAfter = now() + 5000L; else apiRecoveryAfter = now() + 5000L;
            }
            List<Result> recovered = EndpointRace.measure(nodes,
                    node -> cooling.containsKey(node.key()) && !excluded.contains(node.key()),
                    node -> probe(node, defaultPort),
                    defaultPort ? imDomainProbes : probes,
                    defaultPort ? imDirectProbes : directProbes, remaining, false);
            synchronized (failedUntil) {
                for (Result result : recovered) if (observedGeneration == generation && result.healthy
                        && failedUntil.remove(result.node.key(), cooling.get(result.node.key()))
                        && available(result.node, excluded)) results.add(result);
            }
        }
        return results;
    }

    /**
     * API nodes are verified through /v1/common/network-probe with a random nonce;
     * IM nodes only need a successful TCP connection.
     */
    private Result probe(NetworkDirectory.Node node, boolean defaultPort) {
        // Elapsed time is recorded even for failures, but best skips unhealthy results.
        long started = now();
        boolean healthy = false;
        try {
            if (defaultPort) {
                // Success means the TCP connect finished within probeTimeoutMs; the socket closes
                // right away.
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(node.host, node.port), directory.probeTimeoutMs);
                    healthy = true;
                }
            } else {
                String nonce = UUID.randomUUID().toString();
                JSONObject object = JSON.parseObject(read(node, "/v1/common/network-probe?nonce=" + nonce,
                        directory.probeTimeoutMs));
                // The response must identify the app and echo the random nonce.
                healthy = "zhonghe".equals(object.getString("app"))
                        && "ok".equals(object.getString("status"))
                        && nonce.equals(object.getString("nonce"));
                if (!healthy) probeFailures.identityMismatch(false, node.direct());
            }
        } catch (Exception error) {
            // Any error, including an unparseable body, leaves healthy false and is reported by IM
            // or API mode and by direct mode.
            probeFailures.failure(defaultPort, node.direct(), error);
        }
        return new Result(node, healthy, now() - started);
    }

    private String read(NetworkDirectory.Node node, String path, int callTimeout) throws IOException {
        // newBuilder derives a per-call client that shares the cached client's connection pool and
        // only adds a call timeout.
        OkHttpClient client = client(node).newBuilder().callTimeout(callTimeout, TimeUnit.MILLISECONDS).build();
        Call call = client.newCall(new Request.Builder().url(node.origin + path)
                .header("Cache-Control", "no-store").build());
        // Tracked for its whole duration, so cancelCalls also aborts directory fetches and probes.
        calls.add(call);
        try (Response response = call.execute()) {
            // Rejects non-200 codes, a missing body, and any declared length over 64 KiB before
            // reading.
            if (response.code() != 200 || response.body() == null || response.body().contentLength() > 64 * 1024) {
                throw new IOException("线路响应不可用");
            }
            // Do not trust an absent content-length; read at most one byte beyond the limit.
            String value = response.peekBody(64 * 1024 + 1).string();
            // A body of 65537 characters is read in full by the peek and is rejected here.
            if (value.length() > 64 * 1024) throw new IOException("线路响应无效");
            return value;
        } finally {
            calls.remove(call);
        }
    }

    public OkHttpClient client(NetworkDirectory.Node node) {
        // One client per node key, built on first use from that node's settings. Redirects and
        // connection retries are off, so each call reaches only the node's own origin once.
        return clients.computeIfAbsent(node.key(), key -> {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .retryOnConnectionFailure(false)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS);
            if (!node.connectIP.isEmpty()) {
                // Resolve the node's host to its configured IP and bypass system proxies;
                // TLS still verifies the host name.
                builder.proxy(Proxy.NO_PROXY).dns(hostname -> node.host.equalsIgnoreCase(hostname)
                        ? Collections.singletonList(InetAddress.getByName(node.connectIP))
                        : Dns.SYSTEM.lookup(hostname));
            }
            return builder.build();
        });
    }

    /**
     * Lets other callers register their own calls for cancelCalls and remove them when done.
     */
    public void track(Call call) { calls.add(call); }
    public void untrack(Call call) { calls.remove(call); }

    /**
     * Only cancels; entries leave the set through read's finally or untrack.
     */
    public void cancelCalls() { for (Call call : calls) call.cancel(); }
    /**
     * Clearing the pending node means the next selectIM will not put it into cooldown.
     */
    public void imConnected() { imPending = null; }

    /** Picks an IM node; a pending node from the same owner that never connected is marked failed first. */
    public void selectIM(String uid, String fallbackHost, int fallbackPort,
                         Consumer<NetworkDirectory.Node> consumer) {
        imControl.execute(() -> {
            if (!enabled) {
                // When disabled, the consumer gets a node built from the fallback host and port,
                // with empty origin and connect IP.
                main.post(() -> consumer.accept(new NetworkDirectory.Node("legacy", "", "", fallbackHost, fallbackPort, 0)));
                return;
            }
            NetworkDirectory.Node previous = imPending;
            // Only the same uid's unconfirmed node is penalized; a new owner starts without
            // charging the previous owner's attempt.
            if (previous != null && Objects.equals(imOwner, uid)) failed(previous);
            imOwner = uid;
            long observedGeneration = generation;
            // IM probes are TCP connects with a budget capped at 5000 ms, and nothing is excluded.
            List<Result> probes = probeAutomatically(directory.im, Collections.emptySet(), true,
                    Math.min(5000, directory.selectionTimeoutMs));
            NetworkDirectory.Node selected;
            synchronized (failedUntil) {
                // Filtered again under the lock, because cooldowns may have changed while probing.
                probes.removeIf(result -> !available(result.node, Collections.emptySet()));
                selected = observedGeneration == generation ? best(probes, null) : null;
                imPending = selected;
            }
            // Runs on the main thread and passes null if the network changed or no node was
            // healthy.
            main.post(() -> consumer.accept(observedGeneration == generation ? selected : null));
        });
    }

    /**
     * Monotonic uptime, including deep sleep, so wall-clock changes cannot stretch or shorten TTLs
     * and cooldowns.
     */
    private static long now() { return SystemClock.elapsedRealtime(); }

    public static final class Result extends EndpointRace.Measurement {
        Result(NetworkDirectory.Node node, boolean healthy, long ms) { super(node, healthy, ms); }
    }
    /**
     * Compared by identity as well as read for until, so each failure gets its own instance.
     */
    private static final class Cooldown { final long until; Cooldown(long until) { this.until = until; } }
}
