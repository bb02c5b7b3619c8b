/*
 * Sends requests whose URLs the shared network pool manages to the pool's nodes, trying up to
 * maxSwitches more nodes after the first. Each attempt picks a node, rewrites the scheme, host and
 * port to that node's origin, and runs the request on that node's client. A shared scheduler
 * thread watches the attempt and cancels it if the caller cancels or if the token or uid captured
 * at entry changes. checkSession uses the same captured values around node selection, after each
 * response and on each failure. When a body is returned, the body takes over the cleanup of the
 * watch and of pool tracking.
 */
package com.chat.base.net;

import com.chat.base.config.NetworkDirectory;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKNetworkPool;

import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class NetworkRouteInterceptor implements Interceptor {

    /**
     * A single thread runs the 100 ms session poll for every in-flight attempt, across all
     * interceptor calls.
     */
    private static final ScheduledExecutorService CANCELLATION =
            Executors.newSingleThreadScheduledExecutor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        WKNetworkPool pool = WKNetworkPool.get();
        Request request = chain.request();
        // URLs outside the pool pass through unchanged and get no session checks.
        if (!pool.manages(request.url())) {
            return chain.proceed(request);
        }
        // Captured once, so every later check compares against the session that existed when the
        // request arrived.
        String token = WKConfig.getInstance().getToken();
        String uid = WKConfig.getInstance().getUid();
        Set<String> attempted = new HashSet<>();
        int maximum = pool.directory().maxSwitches;
        // Makes maximum + 1 attempts: maxSwitches 2 allows attempts 0, 1 and 2, and a failure on
        // the last one is thrown.
        for (int attempt = 0; attempt <= maximum; attempt++) {
            checkSession(chain, token, uid);
            // The flag is true only on the second attempt. attempted, which grows by one node key
            // per attempt, is passed along with it.
            NetworkDirectory.Node node = pool.select(attempt == 1, attempted);
            checkSession(chain, token, uid);
            attempted.add(node.key());
            HttpUrl origin = HttpUrl.get(node.origin);
            // Host is removed so the header is rebuilt from the rewritten URL rather than naming
            // the original host. The path, query and other headers are kept.
            Request routed = request.newBuilder()
                    .removeHeader("Host")
                    .url(request.url().newBuilder()
                            .scheme(origin.scheme())
                            .host(origin.host())
                            .port(origin.port())
                            .build())
                    .build();
            // Becomes true once the client starts writing request headers. canReplay reads it to
            // decide whether a request other than GET or HEAD may be retried after an I/O failure.
            AtomicBoolean started = new AtomicBoolean();
            Call attemptCall = pool.client(node).newBuilder()
                    .eventListener(new EventListener() {
                        @Override
                        public void requestHeadersStart(Call call) {
                            started.set(true);
                        }
                    })
                    .build().newCall(routed);
            pool.track(attemptCall);
            Call watchedCall = attemptCall;
            // Cancels the attempt as soon as the caller cancels or the session changes.
            ScheduledFuture<?> sessionWatch = CANCELLATION.scheduleAtFixedRate(() -> {
                if (chain.call().isCanceled()
                        || !Objects.equals(token, WKConfig.getInstance().getToken())
                        || !Objects.equals(uid, WKConfig.getInstance().getUid())) {
                    watchedCall.cancel();
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
            // Becomes true when the body wrapper takes over releasing the watch and tracking.
            // Until then, the finally block releases them.
            boolean responseOwned = false;
            try {
                Response response = attemptCall.execute();
                try {
                    checkSession(chain, token, uid);
                } catch (IOException e) {
                    response.close();
                    throw e;
                }
                // A 502, 503 or 504 on GET or HEAD moves on to the next node while attempts
                // remain. On the last attempt, or for other methods, the response is returned as
                // it is.
                if ((response.code() == 502
                        || response.code() == 503
                        || response.code() == 504)
                        && safeMethod(routed.method())) {
                    if (attempt < maximum) {
                        response.close();
                        continue;
                    }
                }
                if (response.body() != null) {
                    ResponseBody body = response.body();
                    // Releases the watch and tracking once the body is exhausted, fails or is closed.
                    BufferedSource upstream = Okio.buffer(new ForwardingSource(body.source()) {
                        // Makes finish run only once, even when end of stream is followed by close
                        // or by a failed read.
                        private boolean done;

                        @Override
                        public long read(Buffer sink, long byteCount) throws IOException {
                            try {
                                long read = super.read(sink, byteCount);
                                if (read == -1) {
                                    finish();
                                }
                                return read;
                            } catch (IOException ioe) {
                                finish();
                                throw ioe;
                            }
                        }

                        @Override
                        public void close() throws IOException {
                            try {
                                super.close();
                            } finally {
                                finish();
                            }
                        }

                        private void finish() {
                            if (!done) {
                                done = true;
                                sessionWatch.cancel(false);
                                pool.untrack(attemptCall);
                            }
                        }
                    });
                    responseOwned = true;
                    // The replacement keeps the original content type and length but reads from
                    // upstream, so draining or closing it runs finish.
                    return response.newBuilder().body(new ResponseBody() {
                        @Override
                        public MediaType contentType() {
                            return body.contentType();
                        }

                        @Override
                        public long contentLength() {
                            return body.contentLength();
                        }

                        @Override
                        public BufferedSource source() {
                            return upstream;
                        }
                    }).build();
                }
                // With no body, the finally block releases the watch and tracking at once.
                return response;
            } catch (IOException e) {
                // A cancelled call or a changed session is thrown as a cancellation before the
                // failure counts against the node.
                checkSession(chain, token, uid);
                pool.failedIfUnhealthy(node);
                // A POST that fails while connecting, before any headers, moves on to another
                // node. One that fails after its headers started does not, since the server may
                // already have acted on it.
                if (attempt == maximum || !canReplay(request.method(), started.get())) {
                    throw new IOException("连接暂时不可用，请重新检测线路后重试");
                }
            } finally {
                if (!responseOwned) {
                    sessionWatch.cancel(false);
                    pool.untrack(attemptCall);
                }
            }
        }
        // Reached only when maxSwitches is negative, because every path in the final attempt
        // returns or throws inside the loop.
        throw new IOException("暂时没有可用线路，请重新检测");
    }

    /**
     * True for GET and HEAD, and for any method whose request headers never began to be sent.
     */
    public static boolean canReplay(String method, boolean bytesWereSent) {
        return safeMethod(method) || !bytesWereSent;
    }

    private static boolean safeMethod(String method) {
        return "GET".equals(method) || "HEAD".equals(method);
    }

    /**
     * Routes allowed by PreloginRoutePolicy keep going during a logout. Every request still stops
     * if the caller cancelled or if the token or uid differs from the captured values.
     */
    private static void checkSession(Chain chain, String token, String uid) throws IOException {
        boolean recovery = PreloginRoutePolicy.allows(chain.request().method(),
                chain.request().url().encodedPath());
        if (chain.call().isCanceled()
                || (!recovery && WKConfig.getInstance().isLoggingOut())
                || !Objects.equals(token, WKConfig.getInstance().getToken())
                || !Objects.equals(uid, WKConfig.getInstance().getUid())) {
            throw new IOException("请求已取消");
        }
    }
}
