/*
 * Runs one live-stream viewer session driven by JSON requests from a WebView page. A watchStart
 * request checks trust, the frame, the audio mode and the endpoint, then polls the viewer endpoint
 * over HTTP on a background thread until a grant authorizes playback. An AliPlayer is then
 * created, drawn into a TextureView laid over the page, and started; later stop, status, mute and
 * layout requests act only on the matching, still-current viewer. Run, player and surface
 * generation counters are captured by the player and surface callbacks and rechecked, so events
 * from a released player or replaced surface are dropped. stop is the shared teardown for user
 * stops, expiry, SDK errors, audio loss and lost trust, and state changes reach the page as DOM
 * events and the log as numeric rows.
 */
package com.chat.base.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.PlayerScene;
import com.aliyun.player.source.UrlSource;
import com.cicada.player.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

final class LiveMinimalSdkReference {
    private final Activity activity;
    private final WebView web;
    private final FrameLayout host;
    private final BooleanSupplier trusted;
    private final AudioManager audio;
    /**
     * Session fields are changed on the main looper; HTTP results and SDK callbacks hop back here
     * through main.post before touching state.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so at most one viewer-endpoint fetch runs at a time; close shuts it down.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final LiveMinimalSdkPolicy policy = new LiveMinimalSdkPolicy();
    private final LiveMinimalSdkObservation frames = new LiveMinimalSdkObservation();
    private AudioManager.OnAudioFocusChangeListener audioListener;
    /**
     * Volatile because the video-rendered listener reads it without first posting to main.
     */
    private volatile AliPlayer player;
    private TextureView texture;
    /**
     * Value returned by policy.begin for the current run; callbacks compare their captured copy
     * against it to detect a newer or stopped run.
     */
    private volatile long generation;
    /**
     * Bumped when a player is created and again in stop, so callbacks holding an older token stop
     * acting.
     */
    private volatile long playerGeneration;
    /**
     * Bumped on each new surface texture and in stop; the render listener only counts frames for
     * the surface it was registered with.
     */
    private volatile long surfaceGeneration;
    private String viewerId;
    private String sessionId;
    private String endpoint;
    private String bearer;
    /**
     * Normalized stop reason and last HTTP outcome, both written into every log row.
     */
    private String whoStopped = "NONE";
    private String lastAuth = "NONE";
    /**
     * Video frame as fractions of the WebView's width and height; position multiplies these by the
     * view size.
     */
    private double x, y, width = 1, height = .6;
    private boolean closed;
    private boolean audioOwned;
    private boolean muted;
    private LiveViewerHttp.Request request;
    private LiveMediaController.Response startCallback;
    /**
     * Counters that cap how many sample rows and critical rows a run may log.
     */
    private int rows;
    private int criticalRows;
    private long nextSample;
    private long eventOrdinal;
    private long runOrdinal;
    private long runStartedUtcMs;
    private long runStartedMonotonicMs;
    private SurfaceTexture currentTexture;
    private volatile Surface renderSurface;
    /**
     * Elapsed-realtime moment after which rendered frames are no longer counted, set from the
     * policy's remaining time when a grant is accepted.
     */
    private volatile long surfaceDeadline;
    private volatile boolean surfaceAuthorized;
    private long textureUpdates;
    private long lastTexture;
    private int loading;
    private int sdkError;
    private final List<String> privateTraces = new ArrayList<>();
    /**
     * Critical rows other than STOP stop at 63, while STOP may still take row 64, so the teardown
     * row is logged even after every other critical slot is used.
     */
    private static final int CRITICAL_STATS_BASE_ROWS = 63;
    private static final int CRITICAL_STATS_STOP_ROWS = 64;
    private final Runnable poll = this::refresh;
    /**
     * Runs on main while the run is current, logs a sample row each sample period and reschedules
     * itself within 200 ms. Because current() stops expired runs, this loop is also what ends a
     * run at its time bound.
     */
    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (!current(generation)) return;
            long now = SystemClock.elapsedRealtime();
            if (now >= nextSample) {
                observe(false, "SAMPLE");
                nextSample = now + policy.samplePeriod();
            }
            // When less than 200 ms remain, the next check is due at the remaining time, so the
            // expiry stop is not delayed by a full tick.
            main.postDelayed(this, Math.min(200L, policy.remaining(now)));
        }
    };

    LiveMinimalSdkReference(Activity activity, WebView web, FrameLayout host, BooleanSupplier trusted) {
        this.activity = activity;
        this.web = web;
        this.host = host;
        this.trusted = trusted;
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean active() {
        return viewerId != null;
    }

    /**
     * Every path answers the response once, except a successful watchStart, whose callback is kept
     * in startCallback and answered by preparePlayer or stop.
     */
    void request(JSONObject data, LiveMediaController.Response response, boolean trustedLiveBusy) {
        String id = data.optString("viewerId");
        String action = data.optString("action");
        try {
            // Thrown codes become the reply code in the catch below, so messages are part of the
            // reply protocol.
            if (!trusted.getAsBoolean()) throw new IllegalStateException("UNTRUSTED_LIVE_ENTRY");
            if (!LiveViewerPolicy.validId(id)) throw new IllegalArgumentException("INVALID_VIEWER");
            // Non-start actions must name the viewer the policy holds and a generation that is
            // still current; otherwise they get STALE_VIEWER without side effects.
            if (!"watchStart".equals(action)) {
                if (!policy.matches(id)) {
                    reply(response, id, false, "STALE_VIEWER", "STOPPED");
                    return;
                }
                if (!current(generation)) {
                    reply(response, id, false, "STALE_VIEWER", "STOPPED");
                    return;
                }
                if ("watchStop".equals(action)) {
                    stop("USER_RECEIVER_STOP");
                    reply(response, id, true, "STOPPED", "STOPPED");
                    return;
                }
                if ("watchStatus".equals(action)) {
                    // Only a literal JSON true selects diagnostics; any other value gets the plain
                    // status reply.
                    if (Boolean.TRUE.equals(data.opt("referenceDiagnostics"))) replyDiagnostics(response, id);
                    else reply(response, id, true, "OK", policy.state());
                    return;
                }
                if ("watchMute".equals(action)) {
                    muted = data.optBoolean("muted");
                    // The flag is stored even with no player yet, so preparePlayer applies it when
                    // the player is created.
                    if (player != null) player.setMute(muted);
                } else if ("watchLayout".equals(action)) {
                    layout(data.optJSONObject("frame"));
                } else {
                    throw new IllegalArgumentException("UNKNOWN_ACTION");
                }
                reply(response, id, true, "OK", policy.state());
                return;
            }
            // A start is refused while this reference or another live path, signalled by the
            // caller, is busy.
            if (trustedLiveBusy || active()) throw new IllegalStateException("LIVE_BUSY");
            if (!LiveMinimalSdkPolicy.enabled(data.opt("minimalSdkReference"))) throw new IllegalArgumentException("INVALID_REQUEST");
            if (closed) throw new IllegalStateException("RTS_UNAVAILABLE");
            long duration = LiveMinimalSdkPolicy.duration(data.has("referenceDurationMs") ? data.opt("referenceDurationMs") : null);
            String session = data.optString("sessionId");
            String access = data.optString("accessToken");
            // A null result means the page URL, API origin, session and token did not combine into
            // an allowed endpoint.
            String resolved = LiveViewerPolicy.endpoint(web.getUrl(), data.optString("apiOrigin"), session, access);
            if (resolved == null) throw new IllegalArgumentException("INVALID_VIEWER_SOURCE");
            // Playback only starts when the device audio mode is normal.
            if (audio != null && audio.getMode() != AudioManager.MODE_NORMAL) throw new IllegalStateException("AUDIO_IN_USE");
            // The frame is checked before any run state is written, so an invalid frame leaves no
            // half-started session.
            layout(data.optJSONObject("frame"));
            generation = policy.begin(id, session, SystemClock.elapsedRealtime(), duration);
            viewerId = id;
            sessionId = session;
            endpoint = resolved;
            bearer = access;
            muted = data.optBoolean("muted");
            startCallback = response;
            ++runOrdinal;
            criticalRows = 0;
            rows = 0;
            eventOrdinal = 0;
            whoStopped = "NONE";
            lastAuth = "NONE";
            loading = 0;
            sdkError = 0;
            runStartedUtcMs = System.currentTimeMillis();
            runStartedMonotonicMs = SystemClock.elapsedRealtime();
            privateTraces.clear();
            // Deleting the trace file is best effort; a failure does not block the start.
            try { new File(activity.getFilesDir(), "minimal-sdk-reference-traces.txt").delete(); } catch (Exception ignored) {}
            nextSample = SystemClock.elapsedRealtime() + policy.samplePeriod();
            surfaceAuthorized = false;
            emit("AUTHORIZING", "OK");
            // The watchdog starts before the first refresh so expiry is enforced even while the
            // first fetch is pending.
            main.post(watchdog);
            refresh();
        } catch (Throwable error) {
            String code = error.getMessage();
            // Only the listed codes reach the page; any other exception, including ones without a
            // message, is reported as INVALID_REQUEST.
            if (!Arrays.asList("UNTRUSTED_LIVE_ENTRY","INVALID_VIEWER","LIVE_BUSY","INVALID_REQUEST","RTS_UNAVAILABLE","INVALID_REFERENCE_DURATION","INVALID_VIEWER_SOURCE","AUDIO_IN_USE","INVALID_FRAME","UNKNOWN_ACTION").contains(code)) code = "INVALID_REQUEST";
            reply(response, id, false, code, policy.state());
        }
    }

    /**
     * Checks that the policy still considers the generation current, that trust holds and that the
     * time bound has not passed; the last two cases stop the session as a side effect, so callers
     * must not assume state is unchanged after a false result.
     */
    private boolean current(long expected) {
        if (!policy.current(expected)) return false;
        if (!trusted.getAsBoolean()) {
            stop("TRUST_OR_ACCOUNT_CHANGED");
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        if (policy.expired(now)) {
            stop(policy.stopReason(now));
            return false;
        }
        return true;
    }

    /**
     * Fetches a grant from the endpoint off the main thread and handles the result back on main.
     * Success may prepare the player and reschedules polling every 3 s; network or not-ready
     * errors retry; other errors and bad grants stop the run.
     */
    private void refresh() {
        if (!current(generation)) return;
        // The policy decides whether a refresh may start, keeping one fetch in flight.
        if (!policy.beginRefresh()) return;
        long expected = generation;
        String watch = endpoint;
        String token = bearer;
        request = new LiveViewerHttp.Request();
        // This Request object is the identity of the fetch: a result is used only if request still
        // points to it, so a cancelled or superseded fetch is discarded.
        LiveViewerHttp.Request started = request;
        network.execute(() -> {
            JSONObject value = null;
            String error = null;
            try {
                // Endpoint and token are copied before submission because stop clears the fields
                // on main while the fetch runs.
                value = new JSONObject(LiveViewerHttp.get(watch, token, started));
            } catch (LiveViewerHttp.Failure failure) {
                error = failure.code;
            } catch (Exception ignored) {
                error = "NETWORK_UNAVAILABLE";
            }
            JSONObject finished = value;
            String finishedError = error;
            main.post(() -> {
                // Drops the result if a newer fetch replaced this one or the run stopped or
                // expired meanwhile.
                if (request != started || !current(expected)) return;
                request = null;
                lastAuth = finishedError == null ? "HTTP_OK" : finishedError;
                if (finishedError != null) {
                    policy.refreshFailed(expected);
                    observe(true, "AUTH_RESULT");
                    // Only these two errors are treated as transient; every other failure code
                    // revokes the session.
                    if ("NETWORK_UNAVAILABLE".equals(finishedError) || "MEDIA_NOT_READY".equals(finishedError)) schedulePoll();
                    else stop("AUTH_REVOKED");
                    return;
                }
                try {
                    Object rawExpiresAt = finished == null ? null : finished.opt("expiresAt");
                    double expiresAt = rawExpiresAt instanceof Number ? ((Number) rawExpiresAt).doubleValue() : Double.NaN;
                    // expiresAt must be a whole finite number, so 1700000000000 passes while 12.5,
                    // a string or a missing value is rejected before getLong could round or coerce
                    // it; simulation must be present and exactly false.
                    if (finished == null || !Boolean.FALSE.equals(finished.opt("simulation")) || !Double.isFinite(expiresAt) || Math.floor(expiresAt) != expiresAt || !LiveViewerPolicy.validGrant(sessionId, finished.optString("sessionId"), finished.optString("rts"), finished.optString("hls"), finished.getLong("expiresAt"), System.currentTimeMillis(), false)) {
                        lastAuth = "INVALID_GRANT";
                        stop("AUTH_REVOKED");
                        return;
                    }
                    // A true result means the policy wants the player built now; later refreshes
                    // for an already-authorized run return without rebuilding.
                    boolean prepare = policy.authorize(expected, finished.getString("rts"), finished.getLong("expiresAt"), System.currentTimeMillis(), SystemClock.elapsedRealtime());
                    // Rendered frames count only until the authorization window that the policy
                    // just granted runs out.
                    surfaceDeadline = SystemClock.elapsedRealtime() + policy.remaining(SystemClock.elapsedRealtime());
                    surfaceAuthorized = true;
                    if (prepare) preparePlayer(expected);
                    // Polling continues after a successful grant so it is renewed while the run
                    // lasts.
                    if (policy.current(expected)) schedulePoll();
                } catch (Throwable failed) {
                    stop("RTS_UNAVAILABLE");
                }
            });
        });
    }

    /**
     * Removing first keeps at most one pending poll.
     */
    private void schedulePoll() {
        main.removeCallbacks(poll);
        if (active()) main.postDelayed(poll, 3000);
    }

    /**
     * Builds, configures and starts the player for the given run, attaches its TextureView to the
     * host and finally answers the held start callback with PREPARING.
     */
    private void preparePlayer(long expected) {
        if (player != null || !current(expected)) return;
        if (audio != null) {
            // Focus loss reports a negative change; the stop is posted to main and only applies if
            // this run still owns focus.
            audioListener = change -> {
                if (change < 0) main.post(() -> {
                    if (audioOwned && policy.current(expected)) stop("AUDIO_INTERRUPTED");
                });
            };
            // If focus is refused the run stops with AUDIO_IN_USE before any player exists.
            if (audio.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                stop("AUDIO_IN_USE");
                return;
            }
            audioOwned = true;
        }
        AliPlayerGlobalSettings.setOption(6, 0);
        Logger.getInstance(activity).enableConsoleLog(false);
        Logger.getInstance(activity).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_NONE);
        AliPlayer value = AliPlayerFactory.createAliPlayer(activity.getApplicationContext());
        player = value;
        // Token captured by every listener below; stop increments it, which disables them all at
        // once.
        long playerToken = ++playerGeneration;
        value.setPlayerScene(PlayerScene.RTS_LIVE);
        PlayerConfig config = value.getConfig();
        // Low-latency settings, with no retries and a 5 s network timeout, so a stalled stream
        // ends in an error callback instead of reconnecting; the same values are echoed in each
        // log row.
        config.mMaxDelayTime = 1000;
        config.mStartBufferDuration = 10;
        config.mHighBufferDuration = 10;
        config.mNetworkRetryCount = 0;
        config.mNetworkTimeout = 5000;
        config.mEnableLocalCache = false;
        value.setConfig(config);
        value.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        value.setMute(muted);
        TextureView view = new TextureView(activity);
        texture = view;
        view.setKeepScreenOn(true);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture textureValue, int width, int height) {
                // Events for a stale player or a TextureView that has been replaced are ignored.
                if (!playerCurrent(expected, playerToken, value) || texture != view) return;
                surfaceGeneration += 1;
                frames.reset(expected, playerToken, surfaceGeneration);
                // The previous Surface is released before a new one is bound, so one surface is
                // held per texture.
                if (renderSurface != null) renderSurface.release();
                Surface surface = new Surface(textureValue);
                currentTexture = textureValue;
                renderSurface = surface;
                value.setSurface(surface);
                long surfaceToken = surfaceGeneration;
                AliPlayer current = value;
                value.setOnVideoRenderedListener((timeMs, pts) -> {
                    // A frame is counted only while authorized, before the deadline, and when
                    // every generation and object captured here still matches.
                    if (surfaceAuthorized && SystemClock.elapsedRealtime() < surfaceDeadline && LiveMinimalSdkReference.this.generation == expected && playerGeneration == playerToken && surfaceGeneration == surfaceToken && player == current && renderSurface == surface) frames.render(expected, playerToken, surfaceToken, timeMs, pts, SystemClock.elapsedRealtime());
                });
                observe(true, "SURFACE_AVAILABLE");
            }
            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture textureValue, int width, int height) {
                if (playerCurrent(expected, playerToken, value) && texture == view && currentTexture == textureValue) value.surfaceChanged();
            }
            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture textureValue) {
                // Returning true lets the TextureView release the SurfaceTexture itself; losing
                // the live surface ends the run.
                if (playerCurrent(expected, playerToken, value) && texture == view && currentTexture == textureValue) stop("SURFACE_DESTROYED");
                return true;
            }
            @Override public void onSurfaceTextureUpdated(SurfaceTexture textureValue) {
                if (playerCurrent(expected, playerToken, value) && texture == view && currentTexture == textureValue && renderSurface != null) {
                    ++textureUpdates;
                    lastTexture = SystemClock.elapsedRealtime();
                }
            }
        });
        value.setOnPreparedListener(() -> main.post(() -> {
            if (playerCurrent(expected, playerToken, value)) {
                observe(true, "SDK_PREPARED");
                // Playback begins only when the prepared callback arrives for the current player.
                value.start();
            }
        }));
        value.setOnRenderingStartListener(() -> main.post(() -> {
            // The policy's rendered check gates the PLAYING event to the run it belongs to.
            if (playerCurrent(expected, playerToken, value) && policy.rendered(expected)) {
                observe(true, "SDK_RENDERING_START");
                emit("PLAYING", "OK");
            }
        }));
        value.setOnErrorListener(info -> main.post(() -> {
            if (playerCurrent(expected, playerToken, value)) {
                // The numeric SDK error code is kept for log rows and diagnostics.
                sdkError = info.getCode().getValue();
                stop("SDK_ERROR");
            }
        }));
        value.setOnCompletionListener(() -> main.post(() -> {
            if (playerCurrent(expected, playerToken, value)) stop("SDK_COMPLETION");
        }));
        value.setOnStateChangedListener(stateValue -> main.post(() -> {
            if (playerCurrent(expected, playerToken, value)) observe(true, "SDK_STATE");
        }));
        value.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override public void onLoadingBegin() { main.post(() -> { if (playerCurrent(expected, playerToken, value)) { loading = 1; observe(true, "SDK_LOADING_BEGIN"); } }); }
            @Override public void onLoadingProgress(int percent, float speed) {}
            @Override public void onLoadingEnd() { main.post(() -> { if (playerCurrent(expected, playerToken, value)) { loading = 0; observe(true, "SDK_LOADING_END"); } }); }
        });
        value.setOnInfoListener(info -> main.post(() -> {
            if (playerCurrent(expected, playerToken, value)) {
                // Demuxer trace IDs are collected separately for diagnostics, up to the cap in
                // privateTrace.
                if (info.getCode() == InfoCode.DemuxerTraceID) privateTrace(info.getExtraMsg());
                observe(true, "SDK_INFO_" + info.getCode().getValue());
            }
        }));
        // The view is added before position, which does nothing without a texture, so the stored
        // frame is applied.
        host.addView(view);
        position();
        UrlSource source = new UrlSource();
        source.setUri(policy.url());
        value.setDataSource(source);
        value.prepare();
        observe(true, "SDK_PREPARING");
        emit("PREPARING", "OK");
        LiveMediaController.Response callback = startCallback;
        // Clearing the field first ensures stop cannot answer the same callback a second time.
        startCallback = null;
        reply(callback, viewerId, true, "PREPARING", policy.state());
    }

    /**
     * Player callbacks act only if this player object and token are still the live ones and the
     * run passes current(), which may itself stop the run.
     */
    private boolean playerCurrent(long expected, long token, AliPlayer value) {
        return player == value && token == playerGeneration && current(expected);
    }

    /**
     * Does nothing when no viewer is active, so repeated or late stops are harmless. The STOP row
     * is logged before teardown so it still shows the last counters.
     */
    void stop(String reason) {
        if (!active()) return;
        whoStopped = stopReason(reason);
        surfaceAuthorized = false;
        observe(true, "STOP");
        String id = viewerId; LiveMediaController.Response callback = startCallback; startCallback = null;
        // Cancels pending polls, watchdog ticks and any in-flight fetch so no later callback acts
        // on this run.
        policy.stop(); main.removeCallbacks(poll); main.removeCallbacks(watchdog);
        if (request != null) { request.cancel(); request = null; }
        // Bumping both tokens invalidates every player and surface listener before the player is
        // released.
        ++playerGeneration;
        ++surfaceGeneration;
        frames.reset(generation, playerGeneration, surfaceGeneration);
        // The field is cleared before release so callbacks that compare player to their own value
        // fail.
        AliPlayer value = player; player = null;
        if (value != null) {
            try {
                value.setOnPreparedListener(null);
                value.setOnRenderingStartListener(null);
                value.setOnVideoRenderedListener(null);
                value.setOnErrorListener(null);
                value.setOnCompletionListener(null);
                value.setOnInfoListener(null);
                value.setOnStateChangedListener(null);
                value.setOnLoadingStatusListener(null);
            } catch (Throwable ignored) {}
            try { value.stop(); } catch (Throwable ignored) {}
            try { value.setSurface(null); } catch (Throwable ignored) {}
            try { value.release(); } catch (Throwable ignored) {}
        }
        if (texture != null) { texture.setSurfaceTextureListener(null); texture.setKeepScreenOn(false); host.removeView(texture); texture = null; }
        if (renderSurface != null) { renderSurface.release(); renderSurface = null; }
        currentTexture = null;
        // Focus is given up only if it was granted.
        if (audioOwned && audio != null) audio.abandonAudioFocus(audioListener);
        // The STOPPED event is emitted before viewerId and sessionId are cleared, so it still
        // carries them.
        audioOwned = false; emit("STOPPED", whoStopped); bearer = null; endpoint = null; sessionId = null; viewerId = null;
        textureUpdates = 0; lastTexture = 0;
        privateTraces.clear();
        // A start that never reached PREPARING is answered here as a failure with the stop reason.
        reply(callback, id, false, whoStopped, "STOPPED");
    }

    /**
     * Idempotent; once closed, new starts are refused with RTS_UNAVAILABLE and the network thread
     * is shut down.
     */
    void close() {
        if (closed) return;
        closed = true;
        stop("PAGE_NAVIGATION");
        network.shutdownNow();
    }

    /**
     * Maps aliases to canonical reasons, e.g. USER_STOP becomes USER_RECEIVER_STOP, keeps known
     * reasons as given, and reports anything else, such as a value from policy.stopReason outside
     * the list, as EXTERNAL_STOP.
     */
    private static String stopReason(String raw) {
        if ("USER_STOP".equals(raw)) return "USER_RECEIVER_STOP";
        if ("APP_BACKGROUNDED".equals(raw)) return "APP_BACKGROUND";
        if ("ACCOUNT_OR_PAGE_CHANGED".equals(raw)) return "TRUST_OR_ACCOUNT_CHANGED";
        if ("PAGE_CLOSED".equals(raw)) return "PAGE_NAVIGATION";
        return Arrays.asList("USER_RECEIVER_STOP","AUTH_REVOKED","AUTH_EXPIRED","TRUST_OR_ACCOUNT_CHANGED","PAGE_NAVIGATION","APP_BACKGROUND","SURFACE_DESTROYED","SDK_ERROR","SDK_COMPLETION","BOUND_180S_REACHED","BOUND_DURATION_REACHED","AUDIO_INTERRUPTED","AUDIO_IN_USE","PUBLISHER_START","PREPARATION_START","RTS_UNAVAILABLE").contains(raw) ? raw : "EXTERNAL_STOP";
    }

    /**
     * Keeps at most eight traces per run; null results from the converter are skipped.
     */
    private void privateTrace(String raw) {
        String trace = LiveMinimalSdkObservation.privateTrace(raw);
        if (trace != null && privateTraces.size() < 8) privateTraces.add(trace);
    }

    /**
     * Answers a status request with run timing, trace IDs, the SDK error and stop reason; frame
     * and texture counts are added only while a surface is bound.
     */
    private void replyDiagnostics(LiveMediaController.Response response, String id) {
        if (response == null) return;
        try {
            JSONArray traces = new JSONArray();
            for (String trace : privateTraces) traces.put(trace);
            JSONObject diagnostic = new JSONObject()
                    .put("runOrdinal", runOrdinal)
                    .put("runStartedUtcMs", runStartedUtcMs)
                    .put("runStartedMonotonicMs", runStartedMonotonicMs)
                    .put("demuxerTraceIds", traces);
            long now = SystemClock.elapsedRealtime();
            diagnostic.put("elapsedMs", policy.elapsed(now));
            diagnostic.put("currentPlayer", player == null ? 0 : 1);
            diagnostic.put("lastError", sdkError);
            diagnostic.put("stopReason", whoStopped);
            if (currentTexture != null && renderSurface != null) {
                // Snapshot indexes used here: 0 render count, 3 forward, 4 repeated and 5
                // regressed timestamps.
                long[] observed = frames.snapshot();
                diagnostic.put("surfaceGeneration", surfaceGeneration);
                diagnostic.put("renderCount", observed[0]);
                diagnostic.put("forwardPtsCount", observed[3]);
                diagnostic.put("repeatedPtsCount", observed[4]);
                diagnostic.put("regressedPtsCount", observed[5]);
                diagnostic.put("textureCount", textureUpdates);
            }
            response.onCallBack(new JSONObject()
                    .put("protocolVersion", 1)
                    .put("kind", "viewer")
                    .put("minimalSdkReference", true)
                    .put("viewerId", id)
                    .put("success", true)
                    .put("code", "OK")
                    .put("state", policy.state())
                    .put("referenceDiagnostics", diagnostic)
                    .toString());
        } catch (Exception ignored) {}
    }

    /**
     * Writes one numeric log row for an event. Critical rows and sample rows have separate caps,
     * 63 or 64 and 200, so a long run cannot flood the log.
     */
    private void observe(boolean critical, String event) {
        int base = CRITICAL_STATS_BASE_ROWS;
        int stop = CRITICAL_STATS_STOP_ROWS;
        if (critical) {
            if (criticalRows >= ("STOP".equals(event) ? stop : base)) return;
            ++criticalRows;
        } else {
            if (rows >= 200) return;
            ++rows;
        }
        long now = SystemClock.elapsedRealtime();
        // Snapshot indexes: 0 renders, 1 and 2 last raw time and pts, 3 to 5 forward, repeat and
        // regress counts, 6 the time of the last forward frame, where 0 means none and prints a
        // gap of -1.
        long[] counters = frames.snapshot();
        AliPlayer value = player;
        try {
            StringBuilder row = new StringBuilder("v=1 run=").append(runOrdinal).append(" event=").append(++eventOrdinal)
                    .append(" type=").append(event)
                    .append(" mono=").append(now)
                    .append(" utc=").append(System.currentTimeMillis())
                    .append(" elapsed=").append(policy.elapsed(now))
                    .append(" vg=").append(generation)
                    .append(" pg=").append(playerGeneration)
                    .append(" sg=").append(surfaceGeneration)
                    .append(" auth=").append(policy.remaining(now))
                    .append(" grant=").append(policy.grantRemaining(now))
                    .append(" http=").append(lastAuth)
                    .append(" state=").append(policy.state())
                    .append(" stop=").append(whoStopped)
                    .append(" renderer=TextureView maxDelay=1000 startBuffer=10 highBuffer=10 retry=0 timeout=5000 cache=0 hw=SDK_DEFAULT")
                    .append(" renderCount=").append(counters[0])
                    .append(" timeMsRaw=").append(counters[1])
                    .append(" ptsRaw=").append(counters[2])
                    .append(" forward=").append(counters[3])
                    .append(" repeat=").append(counters[4])
                    .append(" regress=").append(counters[5])
                    .append(" forwardGap=").append(counters[6] == 0 ? -1 : now - counters[6])
                    .append(" textureCount=").append(textureUpdates)
                    .append(" textureGap=").append(lastTexture == 0 ? -1 : now - lastTexture)
                    .append(" loading=").append(loading)
                    .append(" error=").append(sdkError);
            // Player fields are read from a local copy, since stop may clear the field.
            if (value == null) row.append(" player=none");
            else row.append(" player=").append(LiveMinimalSdkObservation.protocol(value.getPlayerName()))
                    .append(" posRaw=").append(value.getCurrentPosition())
                    .append(" bufferedRaw=").append(value.getBufferedPosition())
                    .append(" fps=").append(metric(value.getOption(IPlayer.Option.RenderFPS)))
                    .append(" bitrate=").append(metric(value.getOption(IPlayer.Option.DownloadBitrate)))
                    .append(" w=").append(value.getVideoWidth())
                    .append(" h=").append(value.getVideoHeight())
                    .append(" rotation=").append(value.getVideoRotation())
                    .append(" sdkState=").append(value.getPlayerStatus());
            Log.i("LiveMinimalSdkNumeric", row.toString());
        } catch (Throwable ignored) {}
    }

    /**
     * Reduces an SDK option value to a bounded whole number: 29.97 becomes 30, 2e9 is clamped to
     * 1000000000, and non-numbers, NaN or infinities give -1.
     */
    private static long metric(Object value) {
        if (!(value instanceof Number)) return -1;
        double number = ((Number) value).doubleValue();
        return Double.isFinite(number) ? Math.round(Math.max(-1, Math.min(1_000_000_000, number))) : -1;
    }

    /**
     * Accepts a frame only if all four values are present and finite, with x in [-2,2], y in
     * [-4,4], width in (0,2] and height in (0,4]. A missing key reads as NaN and is rejected,
     * leaving the previous frame unchanged.
     */
    private void layout(JSONObject value) {
        if (value == null) throw new IllegalArgumentException("INVALID_FRAME");
        double nextX = value.optDouble("x"), nextY = value.optDouble("y"), nextW = value.optDouble("width"), nextH = value.optDouble("height");
        if (!Double.isFinite(nextX) || !Double.isFinite(nextY) || !Double.isFinite(nextW) || !Double.isFinite(nextH) || nextX < -2 || nextX > 2 || nextY < -4 || nextY > 4 || nextW <= 0 || nextW > 2 || nextH <= 0 || nextH > 4) throw new IllegalArgumentException("INVALID_FRAME");
        x = nextX; y = nextY; width = nextW; height = nextH; position();
    }

    /**
     * Converts the fractional frame to pixels: with a 1080x1920 WebView, width 1, height 0.6, x
     * 0.1 and y 0, the view is 1080x1152 at left margin 108. Sizes are at least 1 pixel.
     */
    private void position() {
        if (texture == null) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.max(1, web.getWidth() * width), (int) Math.max(1, web.getHeight() * height));
        params.leftMargin = (int) (web.getWidth() * x);
        params.topMargin = (int) (web.getHeight() * y);
        texture.setLayoutParams(params);
    }

    /**
     * Events are dispatched to the page only while trust holds; failures to build or send them are
     * ignored.
     */
    private void emit(String state, String code) {
        if (!trusted.getAsBoolean()) return;
        try {
            JSONObject event = new JSONObject().put("protocolVersion", 1).put("kind", "viewer").put("minimalSdkReference", true).put("viewerId", viewerId).put("sessionId", sessionId).put("state", state).put("code", code);
            web.evaluateJavascript("window.dispatchEvent(new CustomEvent('zhongheLiveEvent',{detail:" + event + "}));", null);
        } catch (Exception ignored) {}
    }

    /**
     * Static and null-tolerant, so callers may pass an already-consumed callback.
     */
    private static void reply(LiveMediaController.Response response, String id, boolean success, String code, String state) {
        if (response == null) return;
        try { response.onCallBack(new JSONObject().put("protocolVersion", 1).put("kind", "viewer").put("minimalSdkReference", true).put("viewerId", id).put("success", success).put("code", code).put("state", state).toString()); } catch (Exception ignored) {}
    }
}
