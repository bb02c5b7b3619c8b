/*
 * Runs one bounded, cancellable GET with a bearer token and returns the response body as text,
 * turning every failure into a Failure that carries a short code. The caller builds a Request,
 * passes it to get or getUntil, and may call cancel from another thread. The Request holds the
 * open connection so that cancel, or expire fired by the deadline thread, can disconnect it and
 * unblock a waiting read. getUntil checks the Request against one absolute nanoTime deadline
 * before and after each blocking step. It calls finish in its finally block, so each Request
 * serves a single call.
 */
package com.chat.base.live;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class LiveViewerHttp {
    /**
     * Callers tell outcomes apart only by code; no message or cause is attached.
     */
    static final class Failure extends Exception {
        final String code;
        Failure(String code) {
            this.code = code;
        }
    }

    /**
     * Shared by the request thread, any cancelling thread and the deadline thread. The lock guards
     * both fields, while disconnect runs outside it so a blocked read never holds the lock.
     */
    static final class Request {
        private HttpURLConnection connection;
        private String cancellation;

        /**
         * A cancel that lands before the connection is attached still takes effect: the new
         * connection is closed at once and the stored reason is thrown.
         */
        synchronized void attach(HttpURLConnection value) throws Failure {
            if (cancellation != null) {
                value.disconnect();
                throw new Failure(cancellation);
            }
            connection = value;
        }

        /**
         * cancel overwrites any earlier reason with CANCELLED. expire and finish record their
         * reason only if none is set yet, so after finish every later check or attach throws
         * CANCELLED.
         */
        void cancel() {
            disconnect("CANCELLED", true);
        }

        void expire() {
            disconnect("NETWORK_UNAVAILABLE", false);
        }

        void finish() {
            disconnect("CANCELLED", false);
        }

        /**
         * The connection is taken and cleared under the lock and closed after it, so a second
         * disconnect finds null and does nothing.
         */
        private void disconnect(String reason, boolean force) {
            HttpURLConnection active;
            synchronized (this) {
                if (force || cancellation == null) cancellation = reason;
                active = connection;
                connection = null;
            }
            if (active != null) active.disconnect();
        }

        /**
         * Returns the remaining budget in milliseconds, never below 1, or throws the cancellation
         * reason or NETWORK_UNAVAILABLE.
         */
        synchronized int check(long deadline) throws Failure {
            if (cancellation != null) throw new Failure(cancellation);
            return remaining(deadline);
        }
    }

    /**
     * Daemon thread, so pending deadline tasks never keep the JVM running.
     */
    private static final ScheduledExecutorService DEADLINES = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "live-viewer-http-deadline");
        thread.setDaemon(true);
        return thread;
    });

    static String get(String url, String accessToken, Request request) throws Exception {
        return get(url, accessToken, request, 9000);
    }

    static String get(String url, String accessToken, Request request, int timeoutMs) throws Exception {
        // A negative timeout is clamped to 0, so the deadline is now and the first check throws
        // NETWORK_UNAVAILABLE.
        long deadline = System.nanoTime() + Math.max(0, timeoutMs) * 1_000_000L;
        return getUntil(url, accessToken, request, deadline);
    }

    static String getUntil(String url, String accessToken, Request request, long deadline) throws Exception {
        int budget = request.check(deadline);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        request.attach(connection);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        // Each timeout is capped at 4000 ms. With the default 9000 ms both are 4000; with 1500 ms
        // left both are 1500.
        connection.setConnectTimeout(Math.min(4000, budget));
        connection.setReadTimeout(Math.min(4000, budget));
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Cache-Control", "no-store");
        // At the deadline expire disconnects the connection, which unblocks getResponseCode or a
        // read; its NETWORK_UNAVAILABLE applies only if no reason is recorded yet.
        ScheduledFuture<?> deadlineFuture = DEADLINES.schedule(request::expire,
                Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
        try {
            int status = connection.getResponseCode();
            // Redirects are not followed, so 3xx is rejected. Other 4xx map to
            // VIEWER_AUTH_REVOKED, while 429, 5xx and any other non-200 fall through to
            // NETWORK_UNAVAILABLE below.
            if (status >= 300 && status < 400) throw new Failure("INVALID_PLAYBACK_GRANT");
            if (status >= 400 && status < 500 && status != 408 && status != 409 && status != 429) {
                throw new Failure("VIEWER_AUTH_REVOKED");
            }
            if (status == 408) throw new Failure("NETWORK_UNAVAILABLE");
            // A 409 body tells whether the media is simply not ready yet
            if (status == 409) {
                String error;
                try {
                    error = read(connection.getErrorStream(), connection, request, deadline, 512);
                } catch (Failure cancelled) {
                    // Only cancellation keeps its code; a timeout, an oversized body or a missing
                    // error stream all become VIEWER_AUTH_REVOKED.
                    if ("CANCELLED".equals(cancelled.code)) throw cancelled;
                    throw new Failure("VIEWER_AUTH_REVOKED");
                } catch (Exception expected) {
                    throw new Failure("VIEWER_AUTH_REVOKED");
                }
                // The body must be exactly one object whose code is MEDIA_NOT_READY, with only
                // whitespace around it.
                if (error.matches("\\s*\\{\\s*\"code\"\\s*:\\s*\"MEDIA_NOT_READY\"\\s*\\}\\s*")) {
                    throw new Failure("MEDIA_NOT_READY");
                }
                throw new Failure("VIEWER_AUTH_REVOKED");
            }
            // Catches a cancel that arrived while getResponseCode was waiting.
            request.check(deadline);
            if (status != 200) throw new Failure("NETWORK_UNAVAILABLE");
            return read(connection.getInputStream(), connection, request, deadline, 16_384);
        } catch (Failure error) {
            throw error;
        } catch (Exception error) {
            // An IO error caused by our own disconnect surfaces as the stored reason, such as
            // CANCELLED, rather than NETWORK_UNAVAILABLE.
            request.check(deadline);
            throw new Failure("NETWORK_UNAVAILABLE");
        } finally {
            deadlineFuture.cancel(false);
            request.finish();
        }
    }

    private static int remaining(long deadline) throws Failure {
        long nanos = deadline - System.nanoTime();
        if (nanos <= 0) throw new Failure("NETWORK_UNAVAILABLE");
        // 500_000 ns left gives 0 ms, which is raised to 1, because a timeout of 0 means no
        // timeout at all to HttpURLConnection.
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, nanos / 1_000_000L));
    }

    private static String read(InputStream stream, HttpURLConnection connection, Request request,
                               long deadline, int limit) throws Exception {
        // Covers, for example, an error status that sent no body.
        if (stream == null) throw new Failure("INVALID_PLAYBACK_GRANT");
        try (InputStream input = stream; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[2048];
            while (true) {
                // The read timeout shrinks before every read so that no single read can outlast
                // the overall deadline.
                connection.setReadTimeout(Math.min(4000, request.check(deadline)));
                int read = input.read(buffer);
                request.check(deadline);
                if (read < 0) break;
                // With limit 512, a single 600-byte chunk fails at once because 0 + 600 > 512.
                if (output.size() + read > limit) throw new Failure("INVALID_PLAYBACK_GRANT");
                output.write(buffer, 0, read);
            }
            request.check(deadline);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

}
