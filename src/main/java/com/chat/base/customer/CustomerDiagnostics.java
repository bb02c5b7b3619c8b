/*
 * Collects client diagnostic events as JSON lines, stores them per owner in a file-backed queue,
 * and uploads them in batches. A Session builds and sanitizes each event on the caller's thread,
 * then hands the disk write to a single-thread IO executor, which calls schedule to post a flush
 * on the main looper. flush checks the login state on the main thread and runs delivery on IO. The
 * upload call itself is posted back to main, and its result returns to IO. flushScheduled is only
 * read and written on the main thread, so at most one delayed flush is pending at a time.
 */
package com.chat.base.customer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.WKBaseApplication;
import com.chat.base.common.WKCommonModel;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CustomerDiagnostics {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Has one worker and a bounded queue of 128 tasks. When the queue is full, DiscardPolicy drops
     * new tasks silently, so event writes and flushes can be lost under load instead of blocking
     * callers.
     */
    private static final ThreadPoolExecutor IO = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(128), new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Both are created lazily on the IO thread: queue through store(), and delivery inside flush.
     */
    private static CustomerLogQueue queue;
    private static CustomerLogDelivery delivery;
    private static boolean flushScheduled;
    /**
     * Delay used after a rejected upload. It doubles on each rejection up to 300000 ms and resets
     * to 30000 ms on success.
     */
    private static long retryDelay = 30_000;
    /**
     * Clears the flag before flushing, so this flush can schedule the next one.
     */
    private static final Runnable FLUSH = () -> {
        flushScheduled = false;
        flush();
    };

    private static String safe(String value) {
        // Returns the empty string for null, for values longer than 100 characters, or for any
        // character other than letters, digits, underscore, dot, colon and hyphen. For example,
        // "image_start" passes and "a b" becomes "".
        return value == null || value.length() > 100 || !value.matches("[A-Za-z0-9_.:-]*") ? "" : value;
    }

    private static long buildNumber() {
        try {
            Context context = WKBaseApplication.getInstance().getContext();
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28; older releases fall back to the int
            // versionCode. Any failure yields 0.
            return Build.VERSION.SDK_INT >= 28 ? pkg.getLongVersionCode() : pkg.versionCode;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean visible(View view) {
        // True only when the view is attached, shown, not fully transparent, has a non-zero size,
        // and has some part inside the window's visible area.
        return view != null && view.isAttachedToWindow() && view.isShown() && view.getAlpha() > 0f
                && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect());
    }

    private static CustomerLogQueue store() {
        // Built on first use, in a subdirectory of the app's files directory.
        if (queue == null) {
            queue = new CustomerLogQueue(new File(WKBaseApplication.getInstance().getContext()
                    .getFilesDir(), "customer-diagnostics"));
        }
        return queue;
    }

    public static void start() {
        schedule(1500);
    }

    private static void schedule(long delay) {
        // Posting to the main looper keeps flushScheduled on one thread. A call made while a flush
        // is already pending is ignored, so the earlier delay wins even if the new one is shorter.
        MAIN.post(() -> {
            if (!flushScheduled) {
                flushScheduled = true;
                MAIN.postDelayed(FLUSH, delay);
            }
        });
    }

    private static void flush() {
        WKConfig config = WKConfig.getInstance();
        String uid = config.getUid();
        String token = config.getToken();
        UserInfoEntity user = config.getUserInfo();
        // Skipped while logging out, or when the configured uid and token don't match the stored
        // user. It tries again in 30 s instead of dropping events.
        if (config.isLoggingOut() || uid == null || uid.isEmpty() || token == null || token.isEmpty()
                || user == null || !uid.equals(user.uid) || !token.equals(user.token)) {
            schedule(30_000);
            return;
        }
        // uid and token are captured here, so the batch is read and uploaded for the account that
        // was just checked.
        IO.execute(() -> {
            try {
                if (delivery == null) {
                    delivery = new CustomerLogDelivery(store());
                }
                // The upload hops to the main thread and its result hops back to IO, so
                // acknowledge and the next schedule run on IO. If delivery.flush returns early
                // because the queue is empty or an upload is in flight, nothing is scheduled here;
                // the next stored event schedules a flush.
                delivery.flush(uid, token, (ownerId, accessToken, payload, completion) ->
                        MAIN.post(() -> WKCommonModel.getInstance().uploadCustomerDiagnostics(
                                ownerId, accessToken, payload,
                                accepted -> IO.execute(() -> completion.complete(accepted)))), accepted -> {
                    // After an accepted batch, the next flush is scheduled 1.5 s later to drain
                    // the remaining lines, because each batch is capped at 20 lines.
                    if (accepted) {
                        retryDelay = 30_000;
                        schedule(1500);
                    } else {
                        // back off exponentially, capped at five minutes
                        schedule(retryDelay);
                        // Over repeated rejections the delays used are 30 s, 60 s, 120 s, 240 s,
                        // then 300 s each time.
                        retryDelay = Math.min(300_000, retryDelay * 2);
                    }
                });
            } catch (Exception ignored) {
                // Storage errors or exceptions thrown synchronously fall back to a 30 s retry.
                schedule(30_000);
            }
        });
    }

    /**
     * Every event from one instance shares the trace id, owner, version and build captured at
     * construction. Events recorded after a user switch are therefore still filed under the
     * original uid.
     */
    public static final class Session {
        public final String trace = UUID.randomUUID().toString();
        public final long started = SystemClock.elapsedRealtime();
        /**
         * A null or empty owner turns every event call into a no-op.
         */
        private final String owner = WKConfig.getInstance().getUid();
        private final String version = safe(WKBaseApplication.getInstance().versionName);
        private final long build = buildNumber();

        public void event(String name, String messageId, String fileId, long elapsedMs,
                          int errorCode, int attempt, boolean visible, String surface) {
            event(name, messageId, fileId, elapsedMs, errorCode, attempt, visible, surface,
                    "", "", "");
        }

        public void event(String name, String messageId, String fileId, long elapsedMs,
                          int errorCode, int attempt, boolean visible, String surface,
                          String resourceHost, String routeCategory, String webviewVersion) {
            event(name, messageId, fileId, elapsedMs, errorCode, attempt, visible, surface,
                    resourceHost, routeCategory, webviewVersion, Collections.emptyMap());
        }

        public void event(String name, String messageId, String fileId, long elapsedMs,
                          int errorCode, int attempt, boolean visible, String surface,
                          String resourceHost, String routeCategory, String webviewVersion,
                          Map<String, Object> extra) {
            if (owner == null || owner.isEmpty()) {
                return;
            }
            JSONObject object = new JSONObject();
            object.put("event_id", UUID.randomUUID().toString());
            object.put("trace_id", trace);
            object.put("name", safe(name));
            object.put("client", "android");
            object.put("version", version);
            object.put("build", build);
            object.put("os_version", Build.VERSION.SDK_INT);
            object.put("at", System.currentTimeMillis());
            object.put("message_id", safe(messageId));
            object.put("file_id", safe(fileId));
            // elapsed is clamped to 0..86400000 ms and attempt to 0..10000; for example, -5
            // becomes 0.
            object.put("elapsed_ms", Math.max(0, Math.min(elapsedMs, 86_400_000L)));
            object.put("error_code", errorCode);
            object.put("attempt", Math.max(0, Math.min(attempt, 10_000)));
            object.put("visible", visible);
            object.put("surface", safe(surface));
            // Web fields are added only when surface is exactly "webview". The dream route also
            // reads load details from extra; numeric stage values are copied only when they are
            // Numbers.
            if ("webview".equals(surface)) {
                object.put("resource_host", safe(resourceHost));
                object.put("route_category", safe(routeCategory));
                object.put("webview_version", safe(webviewVersion));
                if ("dream".equals(routeCategory)) {
                    object.put("diagnostic_schema", 1);
                    object.put("load_stage", safe((String) extra.get("load_stage")));
                    for (String key : new String[]{"target_url", "failed_url"}) {
                        object.put(key, WebLoadDiagnostics.safeUrl((String) extra.get(key)));
                    }
                    for (String key : new String[]{"stage_sequence", "stage_elapsed_ms", "load_progress"}) {
                        if (extra.get(key) instanceof Number) {
                            object.put(key, extra.get(key));
                        }
                    }
                }
            }
            String line = object.toJSONString();
            // Dropping events once 100 tasks are waiting keeps event writes below the executor's
            // 128-slot limit, which leaves space for flush and completion tasks.
            if (IO.getQueue().size() >= 100) {
                return;
            }
            IO.execute(() -> {
                try {
                    store().add(owner, line);
                } catch (Exception ignored) {
                }
                // Each stored event requests a flush; schedule merges these into one pending run.
                schedule(1500);
            });
        }

        public void dream(String name, String resourceHost, Map<String, Object> extra) {
            // Only names starting with dream_ are recorded. Both name and extra are dereferenced,
            // so they must be non-null.
            if (owner == null || owner.isEmpty() || !name.startsWith("dream_")) {
                return;
            }
            JSONObject object = new JSONObject();
            object.put("event_id", UUID.randomUUID().toString());
            object.put("trace_id", trace);
            object.put("name", safe(name));
            object.put("client", "android");
            object.put("version", version);
            object.put("build", build);
            object.put("at", System.currentTimeMillis());
            object.put("resource_host", safe(resourceHost));
            for (String key : new String[]{"round_id", "manifest_version", "reason", "scheme", "mode"}) {
                if (extra.get(key) instanceof String) {
                    object.put(key, safe((String) extra.get(key)));
                }
            }
            for (String key : new String[]{
                    "node_id", "port", "attempt", "http_status", "error_code", "elapsed_ms",
                    "success", "excluded", "success_count", "sample_count",
                    "manifest_count", "eligible_count", "measured_count",
                    "rejected_count", "excluded_count"}) {
                if (extra.get(key) instanceof Number) {
                    // Each numeric value is converted to long and clamped to -100000..3600000. For
                    // example, 5000000 becomes 3600000 and a double 12.7 becomes 12.
                    object.put(key, Math.max(-100_000L, Math.min(3_600_000L,
                            ((Number) extra.get(key)).longValue())));
                }
            }
            String line = object.toJSONString();
            if (IO.getQueue().size() >= 100) {
                return;
            }
            IO.execute(() -> {
                try {
                    store().add(owner, line);
                } catch (Exception ignored) {
                }
                schedule(1500);
            });
        }
    }
}
