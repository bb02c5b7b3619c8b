package com.chat.base.net;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Local CONNECT proxy for WebView that routes allowed hosts to port 443 of their candidate IPs. */
public final class CFWebViewTunnel {
    /**
     * No core threads, at most 32, and direct handoff, so a task beyond 32 running tasks is
     * rejected rather than queued. Each tunnel uses two tasks, so about 16 tunnels fill the pool.
     */
    private static final ExecutorService IO = new ThreadPoolExecutor(0, 32, 30L, TimeUnit.SECONDS,
            new SynchronousQueue<>(), runnable -> {
        Thread thread = new Thread(runnable, "cf-web-tunnel");
        thread.setDaemon(true);
        return thread;
    }, new ThreadPoolExecutor.AbortPolicy());
    /**
     * volatile because prepare and clear write these fields while tunnel threads read them; route
     * is the first candidate passed to prepare, and routes is the table checked for each
     * connection.
     */
    private static volatile CFCandidatePool.Candidate route;
    private static volatile Map<String, CFCandidatePool.Candidate> routes = Collections.emptyMap();
    private static volatile boolean installed;
    /**
     * Accessed only inside the synchronized prepare and clear.
     */
    private static ServerSocket listener;

    /**
     * Skips nulls, hosts not allowed under "dream" and disallowed IPs, and keeps the first
     * candidate for each host in input order; for example, two candidates for host h with ip1 and
     * then ip2 yield {h: ip1 candidate}.
     */
    static Map<String, CFCandidatePool.Candidate> indexRoutes(List<CFCandidatePool.Candidate> candidates) {
        Map<String, CFCandidatePool.Candidate> result = new LinkedHashMap<>();
        for (CFCandidatePool.Candidate candidate : candidates) {
            if (candidate == null
                    || !CFCandidatePool.allowedHost("dream", candidate.host)
                    || !CFCandidatePool.allowedIP(candidate.ip)) continue;
            result.putIfAbsent(candidate.host, candidate);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns null for an unknown host, or when expires is at or before now, so an expired entry
     * is refused even while it is still in the table.
     */
    static CFCandidatePool.Candidate routeFor(
            Map<String, CFCandidatePool.Candidate> table, String host, long now) {
        CFCandidatePool.Candidate candidate = table.get(host);
        return candidate == null || candidate.expires <= now ? null : candidate;
    }

    /**
     * prepare falls back to clear unless all three WebView features are present.
     */
    public static boolean supported() {
        return WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)
                && WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE_REVERSE_BYPASS)
                && WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT);
    }

    /**
     * Non-null only after WebView has confirmed the override and while the first candidate has not
     * expired.
     */
    public static CFCandidatePool.Candidate active() {
        CFCandidatePool.Candidate candidate = route;
        return installed && candidate != null && candidate.expires > System.currentTimeMillis()
                ? candidate : null;
    }

    public static synchronized void prepare(
            CFCandidatePool.Candidate first, CFCandidatePool.Candidate second, Runnable ready) {
        Map<String, CFCandidatePool.Candidate> table = indexRoutes(Arrays.asList(first, second));
        // Even when nothing is usable, ready still runs, after clear.
        if (table.isEmpty() || !supported()) { clear(ready); return; }
        route = first;
        routes = table;
        try {
            // Closing the previous listener makes its blocked accept throw, which ends that accept
            // thread.
            if (listener != null) listener.close();
            // Port 0 picks a free port; the backlog is 16, and the socket is bound to loopback
            // only.
            listener = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            // Captured so that each accept thread watches its own socket and not a later
            // replacement.
            ServerSocket current = listener;
            Thread accept = new Thread(() -> {
                while (!current.isClosed()) {
                    try {
                        Socket client = current.accept();
                        try {
                            IO.execute(() -> tunnel(client));
                        } catch (RejectedExecutionException backpressure) {
                            client.close();
                        }
                    }
                    catch (IOException ignored) { return; }
                }
            }, "cf-web-accept");
            accept.setDaemon(true);
            accept.start();
            // With reverse bypass, the bypass rules list the hosts that do use this proxy, and all
            // other traffic goes direct.
            ProxyConfig.Builder preferred = new ProxyConfig.Builder()
                    .addProxyRule("http://127.0.0.1:" + listener.getLocalPort())
                    .setReverseBypassEnabled(true);
            for (String host : table.keySet()) preferred.addBypassRule(host);
            // The callback runs on WebView's callback thread because the executor is
            // Runnable::run.
            ProxyController.getInstance().setProxyOverride(preferred.build(), Runnable::run, () -> {
                installed = true;
                ready.run();
            });
        } catch (Exception ignored) { clear(ready); }
    }

    /**
     * Clears the routes first, so new connections find no route, then closes the listener; done
     * runs at once if no override was installed, and otherwise after WebView confirms the override
     * was removed.
     */
    public static synchronized void clear(Runnable done) {
        route = null;
        routes = Collections.emptyMap();
        if (listener != null) {
            try { listener.close(); } catch (IOException ignored) {}
            listener = null;
        }
        if (!installed || !supported()) { done.run(); return; }
        ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> {
            installed = false;
            done.run();
        });
    }

    private static void tunnel(Socket client) {
        try (client; InputStream raw = client.getInputStream()) {
            // 10 seconds to receive the request head.
            client.setSoTimeout(10000);
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            // Reads one byte at a time, up to 8192 bytes, and stops at the blank line, so the TLS
            // bytes that follow stay unread in raw for the relay.
            while (headers.size() < 8192) {
                int value = raw.read();
                if (value == -1) break;
                headers.write(value);
                byte[] bytes = headers.toByteArray();
                if (bytes.length >= 4 && bytes[bytes.length - 4] == '\r'
                        && bytes[bytes.length - 3] == '\n'
                        && bytes[bytes.length - 2] == '\r'
                        && bytes[bytes.length - 1] == '\n') break;
            }
            // Only the request line is used; "CONNECT example.com:443 HTTP/1.1" splits into three
            // parts, with host "example.com".
            String[] line = new String(headers.toByteArray(), StandardCharsets.US_ASCII)
                    .split("\\r\\n", 2)[0].split(" ");
            if (line.length != 3 || !line[0].equals("CONNECT")) throw new IOException("CONNECT required");
            int colon = line[1].lastIndexOf(':');
            // colon < 1 rejects an empty host, and only port 443 is accepted.
            if (colon < 1 || !line[1].substring(colon + 1).equals("443")) {
                throw new IOException("port");
            }
            String host = line[1].substring(0, colon).toLowerCase(Locale.ROOT);
            CFCandidatePool.Candidate selected = routeFor(routes, host, System.currentTimeMillis());
            if (selected == null) throw new IOException("no live route");
            try (Socket upstream = new Socket()) {
                // Dials the candidate IP with a 2.5 second limit; bytes are relayed unchanged
                // afterwards, so the TLS session stays between WebView and the server.
                upstream.connect(new InetSocketAddress(selected.ip, 443), 2500);
                // Long idle timeout once the tunnel is established.
                upstream.setSoTimeout(120000);
                client.setSoTimeout(120000);
                // The 200 reply is sent only after the upstream connect succeeds; on failure the
                // client socket is closed without a reply.
                client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
                // Copies client to upstream on a second pool thread; at end of input, half-closing
                // upstream tells the server the request side is done while its reply can still
                // flow back.
                java.util.concurrent.Future<?> outbound = IO.submit(() -> {
                    try { copy(raw, upstream.getOutputStream()); upstream.shutdownOutput(); }
                    catch (Exception ignored) { try { upstream.close(); } catch (Exception ignoredClose) {} }
                });
                // Copies upstream to client on this thread; when that ends, the outbound task is
                // cancelled and both sockets are closed by try-with-resources.
                try { copy(upstream.getInputStream(), client.getOutputStream()); }
                finally { outbound.cancel(true); }
            }
        } catch (Exception ignored) {}
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[16384];
        // Flushes after each chunk, so interactive traffic is not held in buffers.
        for (int count; (count = input.read(buffer)) != -1;) {
            output.write(buffer, 0, count);
            output.flush();
        }
    }
}
