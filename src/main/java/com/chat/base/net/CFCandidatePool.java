/*
 * Keeps, per project, a list of host and IP connection candidates taken from signed JSON pools,
 * and picks one of them by probing. initialize loads the cached pool from SharedPreferences and
 * starts a background refresh. refresh fetches a fresh pool from the discovery hosts through
 * pinned IPs, checks each Ed25519 envelope through validate and verifiedPayload, merges the result
 * with the cache and stores it. fastest filters the live candidates, puts the last good one first
 * and races HTTP probes through CFProbeRace.select. Callers report outcomes through selected and
 * failSelected, which feed the last_good key and a one-minute failure list.
 */
package com.chat.base.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CFCandidatePool {
    public static final String CONFIG_HOST = "pool-config.example";
    public static final String CONFIG_FALLBACK_HOST =
            "pool-config-fallback.example";
    public static final String DREAM_PAGES_HOST = "backup-node.example";
    private static final String DREAM_PAGES_FIRST_IP = "104.26.8.81";

    /**
     * Hosts that refresh asks for the signed pool. The system property chat.cf.hosts, as a
     * comma-separated list, replaces them.
     */
    private static final String[] DISCOVERY_HOSTS = setting("chat.cf.hosts",
            CONFIG_HOST,
            CONFIG_FALLBACK_HOST);
    /**
     * Fixed IPs. refresh always adds them to its pin list, and for dream fastest pairs each of
     * them with the expected host. The system property chat.cf.seeds replaces them.
     */
    private static final String[] SEEDS = setting("chat.cf.seeds",
            "104.26.8.81",
            "162.159.82.230",
            "172.64.148.164",
            "104.17.26.168",
            "172.66.0.48",
            "104.26.11.188");
    /**
     * CIDR blocks checked by allowedIP. Stored discovery IPs and every signed candidate IP must
     * fall inside one of them.
     */
    private static final String[] RANGES = {
            "103.21.244.0/22", "103.22.200.0/22", "103.31.4.0/22",
            "104.16.0.0/13", "104.24.0.0/14", "108.162.192.0/18",
            "131.0.72.0/22", "141.101.64.0/18", "162.158.0.0/15",
            "172.64.0.0/13", "173.245.48.0/20", "188.114.96.0/20",
            "190.93.240.0/20", "197.234.240.0/22", "198.41.128.0/17"
    };
    /**
     * Holds one pool per project name, created lazily by get.
     */
    private static final Map<String, CFCandidatePool> INSTANCES =
            new ConcurrentHashMap<>();
    /**
     * Runs refresh tasks. Together with the refreshing flag, this allows at most one refresh per
     * instance at a time.
     */
    private static final ExecutorService IO =
            Executors.newFixedThreadPool(3);
    /**
     * Runs discovery fetches. With the defaults, each batch submits three pins times two hosts, so
     * six tasks share four threads and some of them wait in the queue.
     */
    private static final ExecutorService PROBES =
            Executors.newFixedThreadPool(4);

    /**
     * An immutable host and IP pair with an absolute expiry in epoch milliseconds. The expiry
     * comes from the expiresAt of its signed payload, or is set five minutes ahead for dream
     * bootstrap entries.
     */
    public static final class Candidate {
        public final String host;
        public final String ip;
        public final long expires;
        Candidate(String host, String ip, long expires) {
            this.host = host; this.ip = ip; this.expires = expires;
        }
        public String key() { return host + "|" + ip; }
        public String nodeId() {
            return "cf-" + ip.replace('.', '-') + "-"
                    + (host.endsWith(".pages.dev") ? "pages" : "custom");
        }
        public String origin() { return "https://" + host; }
    }

    private final String project;
    /**
     * Null until initialize runs. Every method that uses it checks for null, so the pool still
     * works from memory and seeds without it.
     */
    private SharedPreferences prefs;
    /**
     * Replaced as a whole on each successful load and never edited in place, so readers see one
     * consistent list.
     */
    private volatile List<Candidate> candidates = Collections.emptyList();
    private volatile Candidate selected;
    private volatile boolean refreshing;
    /**
     * Maps a candidate key to the epoch millisecond until which fastest skips that candidate.
     */
    private final Map<String, Long> failed = new ConcurrentHashMap<>();
    /**
     * Epoch millisecond when the last refresh finished, read and written under this instance's
     * monitor. Zero means no refresh has finished yet.
     */
    private long fetchedAt;

    /** A setting (system property, comma-separated) points discovery and seeds elsewhere, e.g. at this machine. */
    private static String[] setting(String property, String... defaults) {
        String value = System.getProperty(property);
        // A missing or empty property keeps the defaults. Split values are not trimmed, so "a, b"
        // yields " b" with its leading space.
        return value == null || value.isEmpty() ? defaults : value.split(",");
    }

    public static CFCandidatePool get(String project) {
        // computeIfAbsent creates at most one instance per name. An unknown name throws
        // IllegalArgumentException from the constructor, and nothing is stored.
        return INSTANCES.computeIfAbsent(project, CFCandidatePool::new);
    }

    private CFCandidatePool(String project) {
        // Only these three names are accepted. The same names select the host allowlist in
        // allowedHost and the probe rules in fastest.
        if (!project.equals("changji") && !project.equals("dream")
                && !project.equals("zhonghe")) {
            throw new IllegalArgumentException("project");
        }
        this.project = project;
    }

    public synchronized void initialize(Context context) {
        // Runs only once per instance. The prefs check sits under the monitor, so concurrent
        // callers cannot open the prefs twice.
        if (prefs != null) return;
        prefs = context.getApplicationContext().getSharedPreferences(
                "cf_candidates_staging_" + project, Context.MODE_PRIVATE);
        try {
            // The cached pool is checked again against the current time. If it is missing, if any
            // envelope has expired or if any check fails, the exception is swallowed and
            // candidates stay empty.
            candidates = validate(
                    prefs.getString("signed_pool", ""), project,
                    System.currentTimeMillis());
        } catch (Exception ignored) { }
        // The first call is never held back by the cooldown, because fetchedAt is still zero.
        refreshAsync();
    }

    public List<Candidate> candidates() {
        // Filters at call time and returns a new mutable list, so fastest can add and remove items
        // without touching the shared list.
        List<Candidate> now = new ArrayList<>();
        for (Candidate item : candidates) {
            if (item.expires > System.currentTimeMillis()) now.add(item);
        }
        return now;
    }

    public Candidate selected() {
        Candidate value = selected;
        // A stored choice is hidden once its expiry passes, even if it never failed.
        return value != null && value.expires > System.currentTimeMillis()
                ? value : null;
    }

    public void selected(Candidate candidate) {
        // Setting null clears only the in-memory choice. The stored last_good key stays as it was,
        // and apply writes it to disk asynchronously.
        selected = candidate;
        if (candidate != null && prefs != null) {
            prefs.edit().putString("last_good", candidate.key()).apply();
        }
    }

    public void failSelected() {
        Candidate value = selected;
        if (value != null) {
            // The candidate is excluded from fastest for 60 seconds. selected is cleared even when
            // nothing was selected.
            failed.put(value.key(), System.currentTimeMillis() + 60_000L);
        }
        selected = null;
    }

    public void refreshAsync() { requestRefresh(false); }

    public void refreshAfterFailureAsync() { requestRefresh(true); }

    private synchronized void requestRefresh(boolean urgent) {
        // The cooldown runs from the end of the last refresh. For example, if a refresh finished
        // at t=0, a normal request at t=100 s is skipped, while an urgent one at t=40 s runs.
        // Since && binds tighter than ||, a running refresh blocks every request.
        long cooldown = urgent ? 30_000L : 300_000L;
        if (refreshing || fetchedAt > 0 && System.currentTimeMillis()
                - fetchedAt < cooldown) return;
        refreshing = true;
        IO.execute(() -> {
            // The finally block clears the flag and records fetchedAt even when refresh throws, so
            // a failed refresh also starts the cooldown.
            try { refresh(); } finally {
                synchronized (this) {
                    refreshing = false;
                    fetchedAt = System.currentTimeMillis();
                }
            }
        });
    }

    private void refresh() {
        // Pin order is last_config_ip, then the stored discovery_ips, then the current candidate
        // IPs, then SEEDS. The LinkedHashSet keeps the first position of each duplicate. Stored
        // values are checked with allowedIP, while candidate IPs were already checked by
        // verifiedPayload.
        LinkedHashSet<String> ips = new LinkedHashSet<>();
        String last = prefs == null ? "" : prefs.getString("last_config_ip", "");
        if (allowedIP(last)) ips.add(last);
        if (prefs != null) {
            for (String ip : prefs.getString("discovery_ips", "").split(",")) {
                if (allowedIP(ip)) ips.add(ip);
            }
        }
        for (Candidate value : candidates()) ips.add(value.ip);
        ips.addAll(Arrays.asList(SEEDS));
        List<String> ordered = new ArrayList<>(ips);
        // The list is cut to eight entries before the empty pin is added. With eight IPs, the nine
        // entries form three batches: [0,3), [3,6) and [6,9).
        if (ordered.size() > 8) ordered = new ArrayList<>(ordered.subList(0, 8));
        // An empty pin falls back to system DNS.
        ordered.add("");
        // This 12-second budget is checked before each batch and also caps every poll wait.
        long totalDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(12L);
        // Query every discovery host through batches of three pinned IPs;
        // the first response that validates wins.
        for (int batch = 0; batch < ordered.size()
                && System.nanoTime() < totalDeadline; batch += 3) {
            CompletionService<String[]> service =
                    new ExecutorCompletionService<>(PROBES);
            List<Future<String[]>> futures = new ArrayList<>();
            for (String pinned : ordered.subList(
                    batch, Math.min(batch + 3, ordered.size()))) {
                for (String configHost : DISCOVERY_HOSTS) {
                    futures.add(service.submit(() -> {
                        try {
                            // Each fetch has a 2,400 ms timeout. The body is validated inside the
                            // task, so only a verified body is returned with its pin. Any failure
                            // returns null.
                            String body = read(configHost, pinned,
                                    "/v1/cf-candidates/" + project, 2400);
                            validate(body, project, System.currentTimeMillis());
                            return new String[]{body, pinned};
                        } catch (Exception ignored) {
                            return null;
                        }
                    }));
                }
            }
            try {
                for (int index = 0; index < futures.size(); index++) {
                    // Each wait lasts at most 3 seconds or the time left in the overall budget,
                    // whichever is shorter, and at least 1 ns. A null future means the wait timed
                    // out, which ends this batch and moves on to the next one.
                    Future<String[]> future = service.poll(Math.max(
                            1L, Math.min(TimeUnit.SECONDS.toNanos(3L),
                                    totalDeadline - System.nanoTime())),
                            TimeUnit.NANOSECONDS);
                    if (future == null) break;
                    String[] accepted = future.get();
                    // A null result marks one failed fetch, so the loop keeps waiting for the
                    // other fetches in the batch.
                    if (accepted == null) continue;
                    // The accepted body is merged with the cache and validated again. If that
                    // throws, the catch below ends this batch, and refresh goes on to the next
                    // batch.
                    JSONObject merged = mergeSources(new JSONObject(accepted[0]),
                            prefs == null ? "" : prefs.getString(
                                    "signed_pool", ""));
                    List<Candidate> fresh = validate(merged.toString(), project,
                            System.currentTimeMillis());
                    candidates = Collections.unmodifiableList(fresh);
                    if (prefs != null) {
                        LinkedHashSet<String> discoveredIPs =
                                new LinkedHashSet<>();
                        for (Candidate value : fresh) {
                            discoveredIPs.add(value.ip);
                        }
                        // Stores the merged pool, the pin that answered and the IPs of the fresh
                        // candidates. These values lead the pin list on the next refresh.
                        prefs.edit()
                                .putString("signed_pool", merged.toString())
                                .putString("last_config_ip", accepted[1])
                                .putString("discovery_ips", TextUtils.join(
                                        ",", discoveredIPs))
                                .apply();
                    }
                    return;
                }
            } catch (Exception ignored) {
            } finally {
                // Unfinished fetches in the batch are interrupted, so they stop taking PROBES
                // threads after a winner or a timeout.
                for (Future<String[]> future : futures) future.cancel(true);
            }
        }
    }

    // Keeps the newest verified envelope per measurement source, cached first.
    private JSONObject mergeSources(JSONObject discovered, String cached)
            throws Exception {
        // Keyed by measurementSource. Insertion order keeps cached sources before newly discovered
        // ones.
        Map<String, JSONObject> envelopes = new LinkedHashMap<>();
        // The cache is read before the discovered body. A discovered envelope replaces a cached
        // one only when its generatedAt is strictly later, so on a tie the cached envelope stays.
        for (String body : new String[]{cached, discovered.toString()}) {
            try {
                JSONArray pools = new JSONObject(body).getJSONArray(
                        "signedSourcePools");
                for (int i = 0; i < pools.length(); i++) {
                    JSONObject pool = pools.getJSONObject(i);
                    JSONObject envelope = pool.getJSONObject("envelope");
                    JSONObject payload = verifiedPayload(
                            envelope, project, System.currentTimeMillis());
                    if (!pool.getString("source").equals(
                            payload.getString("measurementSource"))) {
                        throw new IOException("source wrapper");
                    }
                    JSONObject existing = envelopes.get(
                            payload.getString("measurementSource"));
                    if (existing == null || timestamp(
                            payload.getString("generatedAt"))
                            > timestamp(payload(existing).getString(
                            "generatedAt"))) {
                        envelopes.put(payload.getString("measurementSource"),
                                envelope);
                    }
                }
            } catch (Exception ignored) { }
        }
        JSONArray sources = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : envelopes.entrySet()) {
            sources.put(new JSONObject()
                    .put("source", entry.getKey())
                    .put("envelope", entry.getValue()));
        }
        // verifiedPayload accepts only two keyIds, each tied to one source, so at most two sources
        // come out. This matches the one-to-two limit in validate. An empty result fails validate.
        return new JSONObject().put("schema", 2)
                .put("signedSourcePools", sources);
    }

    private static JSONObject payload(JSONObject envelope) throws Exception {
        // Decodes without checking the signature. Both callers use it only on envelopes that
        // verifiedPayload has already accepted.
        byte[] bytes = android.util.Base64.decode(
                envelope.getString("payloadBase64"), android.util.Base64.DEFAULT);
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    public static List<Candidate> validate(String body, String expectedProject,
                                           long now) throws Exception {
        // The whole body is accepted or rejected: any failed check throws. The size limit counts
        // chars, not bytes.
        if (body == null || body.length() > 200_000) {
            throw new IOException("pool size");
        }
        JSONObject pool = new JSONObject(body);
        JSONArray pools = pool.getJSONArray("signedSourcePools");
        // The outer wrapper must have schema 2 and one or two source pools.
        if (pool.getInt("schema") != 2 || pools.length() < 1
                || pools.length() > 2) throw new IOException("pool schema");
        Set<String> sources = new HashSet<>();
        Map<String, Candidate> merged = new LinkedHashMap<>();
        for (int index = 0; index < pools.length(); index++) {
            JSONObject wrapper = pools.getJSONObject(index);
            JSONObject payload = verifiedPayload(
                    wrapper.getJSONObject("envelope"), expectedProject, now);
            if (!wrapper.getString("source").equals(
                    payload.getString("measurementSource"))) {
                throw new IOException("source wrapper");
            }
            if (!sources.add(payload.getString("measurementSource"))) {
                throw new IOException("duplicate source");
            }
            // Every candidate from a payload gets that payload's expiresAt.
            long expires = timestamp(payload.getString("expiresAt"));
            JSONArray values = payload.getJSONArray("candidates");
            for (int candidateIndex = 0; candidateIndex < values.length();
                    candidateIndex++) {
                JSONObject value = values.getJSONObject(candidateIndex);
                Candidate candidate = new Candidate(
                        value.getString("hostname"),
                        value.getString("connectIP"), expires);
                Candidate previous = merged.get(candidate.key());
                // When both sources list the same host and IP pair, the entry with the later
                // expiry wins. The merged order follows first appearance.
                if (previous == null || previous.expires < candidate.expires) {
                    merged.put(candidate.key(), candidate);
                }
            }
        }
        return new ArrayList<>(merged.values());
    }

    private static JSONObject verifiedPayload(JSONObject envelope,
                                              String expectedProject,
                                              long now) throws Exception {
        String key;
        String expectedSource;
        // The keyId selects the embedded public key and the only measurementSource that key may
        // sign for.
        String keyId = envelope.getString("keyId");
        if (keyId.equals("business-cf-staging-1")) {
            key = "brVtQbD4C635qwc1OswwKyg7Wz9gGrt9XDju4JQnHQU=";
            expectedSource = "hk-builder";
        } else if (keyId.equals("business-cf-cn-macmini-1")) {
            key = "GQ7COy5RZVeLyawl2qU1+CeUsMEfTeI4f33BxMljhkA=";
            expectedSource = "cn-macmini";
        } else {
            throw new IOException("unknown signer");
        }
        String payloadB64 = envelope.getString("payloadBase64");
        byte[] payloadBytes = android.util.Base64.decode(
                payloadB64, android.util.Base64.DEFAULT);
        byte[] signature = android.util.Base64.decode(envelope.getString(
                "signatureBase64"), android.util.Base64.DEFAULT);
        // Ed25519 signatures are 64 bytes long. The payload is capped at 65,536 bytes before the
        // signature is checked.
        if (!envelope.getString("algorithm").equals("Ed25519")
                || payloadBytes.length > 65_536 || signature.length != 64) {
            throw new IOException("envelope");
        }
        org.bouncycastle.crypto.signers.Ed25519Signer verifier =
                new org.bouncycastle.crypto.signers.Ed25519Signer();
        // Passing false sets the signer to verification mode. The public key is read from offset 0
        // of the decoded key bytes.
        verifier.init(false,
                new org.bouncycastle.crypto.params.Ed25519PublicKeyParameters(
                        android.util.Base64.decode(key,
                                android.util.Base64.DEFAULT), 0));
        verifier.update(payloadBytes, 0, payloadBytes.length);
        if (!verifier.verifySignature(signature)) {
            throw new IOException("signature");
        }
        JSONObject pool = payload(envelope);
        long generated = timestamp(pool.getString("generatedAt"));
        long expires = timestamp(pool.getString("expiresAt"));
        // generatedAt may be at most five minutes ahead of now to allow for clock skew. The
        // payload must not have expired, must expire after it was generated, and must be valid for
        // at most 259,200,000 ms, which is 72 hours.
        if (pool.getInt("schema") != 1
                || !pool.getString("project").equals(expectedProject)
                || !pool.getString("mode").equals("staging")
                || !pool.getBoolean("clientMustProbe")
                || !pool.getString("measurementSource").equals(expectedSource)
                || !pool.getString("regionSemantics").equals(
                        "observed-from-measurement-source-only")
                || generated > now + 300_000L || expires <= now
                || expires <= generated
                || expires - generated > 259_200_000L) {
            throw new IOException("payload policy");
        }
        JSONArray values = pool.getJSONArray("candidates");
        // Each payload must hold between 3 and 25 candidates.
        if (values.length() < 3 || values.length() > 25) {
            throw new IOException("candidate count");
        }
        Set<String> ips = new HashSet<>();
        Set<String> pairs = new HashSet<>();
        for (int index = 0; index < values.length(); index++) {
            JSONObject item = values.getJSONObject(index);
            String host = item.getString("hostname");
            String ip = item.getString("connectIP");
            // Each entry needs a host allowed for the project, a TLS name and an HTTP host equal
            // to that host, port 443, exactly two successful samples, an IP inside RANGES, and a
            // host and IP pair that is not repeated.
            if (!allowedHost(expectedProject, host)
                    || !host.equals(item.getString("tlsServerName"))
                    || !host.equals(item.getString("httpHost"))
                    || item.getInt("port") != 443
                    || item.getInt("successfulSamples") != 2
                    || !allowedIP(ip)
                    || !pairs.add(host + "|" + ip)) {
                throw new IOException("candidate policy");
            }
            ips.add(ip);
        }
        // Repeated IPs count once. For example, three candidates that use one IP on different
        // hosts give one distinct IP and are rejected.
        if (ips.size() < 3) throw new IOException("distinct IP count");
        return pool;
    }

    private static long timestamp(String value) throws Exception {
        // Accepts date-time strings with optional fractional seconds of up to nine digits and a
        // zone of Z or ±hh:mm.
        Matcher matcher = Pattern.compile(
                "([0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2})"
                        + "(?:\\.([0-9]{1,9}))?(Z|[+-][0-9]{2}:[0-9]{2})")
                .matcher(value);
        if (!matcher.matches()) throw new IOException("timestamp");
        // The fraction is padded and cut to milliseconds: ".5" becomes "500" and ".123456" becomes
        // "123".
        String fraction = matcher.group(2) == null
                ? "000" : (matcher.group(2) + "000").substring(0, 3);
        // The zone is rewritten for SimpleDateFormat's Z pattern: Z becomes "+0000" and "+08:00"
        // becomes "+0800".
        String zone = matcher.group(3).equals("Z")
                ? "+0000" : matcher.group(3).replace(":", "");
        java.text.SimpleDateFormat format =
                new java.text.SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US);
        // Strict parsing rejects fields out of range, such as month 13, that the regex would let
        // through.
        format.setLenient(false);
        return format.parse(matcher.group(1) + "." + fraction + zone).getTime();
    }

    public static boolean allowedHost(String project, String host) {
        // Each known project has a fixed host allowlist. Any other project name gets false.
        if (project.equals("zhonghe")) {
            return Arrays.asList("gw-primary.example",
                    "gw-secondary.example").contains(host);
        }
        if (!project.equals("changji") && !project.equals("dream")) {
            return false;
        }
        return (project.equals("changji")
                ? Arrays.asList("legacy-node.example",
                "main-node.example")
                : Arrays.asList("backup-node.example",
                "node-east.example", "node-west.example"))
                .contains(host);
    }

    static long ipNumber(String ip) {
        if (ip == null || !ip.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")) {
            return -1;
        }
        long number = 0;
        for (String part : ip.split("\\.")) {
            int value = Integer.parseInt(part);
            if (value > 255 || part.length() > 1 && part.startsWith("0")) {
                return -1;
            }
            number = number << 8 | value;
        }
        return number;
    }

    public static boolean allowedIP(String ip) {
        long value = ipNumber(ip);
        if (value < 0) return false;
        for (String range : RANGES) {
            String[] parts = range.split("/");
            // For /22 the mask is 0xffffffff shifted left by 10 and cut to 32 bits, which gives
            // 0xfffffc00. Both addresses are masked before they are compared.
            long mask = (0xffffffffL << (32 - Integer.parseInt(parts[1])))
                    & 0xffffffffL;
            if ((value & mask) == (ipNumber(parts[0]) & mask)) return true;
        }
        return false;
    }

    // Resolves host to the pinned ip when one is given.
    public static OkHttpClient client(final String host, final String ip,
                                      int timeoutMillis) {
        // Redirects and retries are turned off, so a request reaches only the pinned endpoint. The
        // URL still carries the host name, so TLS checks that name while the connection goes to
        // the pinned IP. Any other name uses system DNS.
        return new OkHttpClient.Builder()
                .followRedirects(false).followSslRedirects(false)
                .retryOnConnectionFailure(false)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .dns(name -> (!ip.isEmpty()) && name.equalsIgnoreCase(host)
                        ? Collections.singletonList(InetAddress.getByName(ip))
                        : Dns.SYSTEM.lookup(name))
                .build();
    }

    public static String read(String host, String ip, String path,
                              int timeoutMillis) throws IOException {
        Request request = new Request.Builder()
                .url("https://" + host + path)
                .header("Cache-Control", "no-store")
                .header("User-Agent", "Business-CF-Candidate-Client/1.0")
                .build();
        try (Response response = client(host, ip, timeoutMillis)
                .newCall(request).execute()) {
            // Only status 200 is accepted. An unknown length of -1 passes this check, so the size
            // is checked again on the peeked bytes.
            if (response.code() != 200 || response.body() == null
                    || response.body().contentLength() > 200_000L) {
                throw new IOException("HTTP status");
            }
            // Peeking one byte past the limit shows when a body is too large without reading all
            // of it.
            byte[] bytes = response.peekBody(200_001L).bytes();
            if (bytes.length > 200_000) throw new IOException("response size");
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public Candidate fastest() {
        // Accepts any host and excludes no origin.
        return fastest(null, Collections.emptySet());
    }

    public Candidate fastest(String origin, Set<String> invalid) {
        long gatherDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(4L);
        // Waits, checking every 20 ms, only while there are no live candidates and a refresh is
        // running, for at most 4 seconds. An interrupt restores the flag and returns null.
        while (candidates().isEmpty() && refreshing
                && System.nanoTime() < gatherDeadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        List<Candidate> values = candidates();
        values.removeIf(item -> invalid.contains(item.origin())
                || origin != null && !origin.equals(item.host));
        // Dream also tries its host on every seed IP.
        if ("dream".equals(project)) {
            List<String> expectedHosts = origin == null
                    ? Collections.singletonList(DREAM_PAGES_HOST)
                    : Collections.singletonList(origin);
            // Bootstrap entries live for five minutes. Each one is added only when the host is
            // allowed for dream, is not in invalid, and is not already present under the same key.
            long temporaryExpiry = System.currentTimeMillis()
                    + TimeUnit.MINUTES.toMillis(5L);
            for (String expectedHost : expectedHosts) {
                if (!allowedHost(project, expectedHost)
                        || invalid.contains("https://" + expectedHost)) continue;
                for (String seedIP : SEEDS) {
                    Candidate bootstrap = new Candidate(
                            expectedHost, seedIP, temporaryExpiry);
                    if (values.stream().noneMatch(item ->
                            item.key().equals(bootstrap.key()))) {
                        values.add(bootstrap);
                    }
                }
            }
        }
        String previous = prefs == null ? ""
                : prefs.getString("last_good", "");
        // Drops candidates whose failSelected time has not yet passed.
        values.removeIf(item -> origin != null && !origin.equals(item.host)
                || failed.getOrDefault(item.key(), 0L)
                > System.currentTimeMillis());
        // The last good candidate is probed first.
        values.sort(Comparator.comparingInt(item ->
                item.key().equals(previous) ? 0 : 1));
        // Tracks the probe calls in flight, so the finally block can cancel them once the race
        // ends.
        Set<Call> calls = ConcurrentHashMap.newKeySet();
        java.util.concurrent.atomic.AtomicBoolean complete =
                new java.util.concurrent.atomic.AtomicBoolean();
        try {
            // A candidate passes after two successful probe responses.
            CFProbeRace.Probe<Candidate> probe = value -> {
                for (int sample = 0; sample < 2; sample++) {
                    if (complete.get() || Thread.currentThread().isInterrupted()) {
                        return null;
                    }
                    String nonce = UUID.randomUUID().toString();
                    // Each request gets a fresh nonce and a no-store header. Dream reads a static
                    // JSON file and checks only app equals "dream-h5". Other projects must also
                    // echo the nonce and return status "ok".
                    String probePath = project.equals("dream")
                            ? "/node-probe.json?nonce=" + nonce
                            : "/v1/common/network-probe?nonce=" + nonce;
                    Call call = client(value.host, value.ip, 2_000).newCall(
                            new Request.Builder().url(value.origin() + probePath)
                                    .header("Cache-Control", "no-store")
                                    .build());
                    calls.add(call);
                    // Checking again after registering the call covers the case where the finally
                    // block ran its cancel loop before this call was added.
                    if (complete.get()) {
                        calls.remove(call);
                        call.cancel();
                        return null;
                    }
                    try (Response response = call.execute()) {
                        if (response.code() != 200 || response.body() == null) {
                            return null;
                        }
                        byte[] bytes = response.peekBody(200_001L).bytes();
                        if (bytes.length > 200_000) return null;
                        JSONObject result = new JSONObject(
                                new String(bytes, StandardCharsets.UTF_8));
                        if (!result.optString("app").equals(
                                project.equals("dream") ? "dream-h5" : project)) {
                            return null;
                        }
                        if (!project.equals("dream")) {
                            if (!nonce.equals(result.optString("nonce"))) return null;
                            if (!"ok".equals(result.optString("status"))) return null;
                        }
                    } finally { calls.remove(call); }
                }
                // A candidate that expired during probing is not returned.
                return value.expires > System.currentTimeMillis() ? value : null;
            };
            // For dream, the pair of DREAM_PAGES_HOST and DREAM_PAGES_FIRST_IP is raced alone
            // first. If it does not win, it is removed so the main race does not probe it again.
            if ("dream".equals(project)) {
                Candidate pagesBootstrap = null;
                for (Candidate item : values) {
                    if (DREAM_PAGES_HOST.equals(item.host)
                            && DREAM_PAGES_FIRST_IP.equals(item.ip)) {
                        pagesBootstrap = item;
                        break;
                    }
                }
                if (pagesBootstrap != null) {
                    Candidate bootstrapChoice = CFProbeRace.select(
                            Collections.singletonList(pagesBootstrap), probe,
                            2_200L, 0);
                    if (bootstrapChoice != null && bootstrapChoice.expires
                            > System.currentTimeMillis()) {
                        return bootstrapChoice;
                    }
                    values.remove(pagesBootstrap);
                }
            }
            Candidate choice = CFProbeRace.select(values, probe, 7_000, 150);
            // The winner's expiry is checked again, since probing takes time.
            return choice != null && choice.expires > System.currentTimeMillis()
                    ? choice : null;
        } finally {
            // Marks the race complete, so running probes stop before their next sample, then
            // cancels the calls still in flight.
            complete.set(true);
            for (Call call : calls) call.cancel();
        }
    }
}
