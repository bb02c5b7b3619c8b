/*
 * Runs a native live-video viewer whose picture sits in a TextureView laid over a WebView, driven
 * by JSON commands from the page. request() validates each command and either hands it to the
 * minimal SDK reference or starts its own flow. A start records the viewer, then refresh() fetches
 * a playback grant on a single background thread and posts the result back to the main looper,
 * where the policy decides whether to build a player. A policy generation token and
 * playerGeneration tag every asynchronous callback, so work belonging to a stopped viewer or a
 * replaced player is dropped. A watchdog runnable and a poll runnable on the main handler keep
 * rechecking trust and expiry and renew the grant, and stop() tears everything down and reports to
 * the page.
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
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.PlayerScene;
import com.aliyun.player.source.UrlSource;
import com.chat.base.player.AliyunPlayerRuntime;
import com.chat.base.player.ShortDramaPlayerBridge;
import com.cicada.player.utils.Logger;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Renders Aliyun RTS playback through a TextureView inside the WebView container.
 */
public final class LiveViewerController {
    /**
     * Holds the viewer's state machine: the generation token from begin(), grant expiry, refresh
     * bookkeeping and the state string sent back in replies.
     */
    private final LiveViewerPolicy policy = new LiveViewerPolicy();
    private final Activity activity;
    private final WebView web;
    private final FrameLayout host;
    private final BooleanSupplier trusted;
    private final LiveMinimalSdkReference minimalReference;
    private final ShortDramaPlayerBridge.RuntimeStatus runtime;
    private final AudioManager audio;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so grant fetches never overlap; close() shuts it down, after which no
     * further refresh can run.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private AliPlayer player;
    private AudioManager.OnAudioFocusChangeListener audioListener;
    private Surface renderSurface;
    private TextureView texture;
    /**
     * The in-flight grant fetch; a posted result is applied only while this field still refers to
     * the same object, and reconnect() and stop() cancel it.
     */
    private LiveViewerHttp.Request request;
    /**
     * Pending reply to watchStart, answered once, either with PREPARING in preparePlayer() or with
     * the failure code in stop(), then cleared.
     */
    private LiveMediaController.Response startCallback;
    private String viewerId, sessionId, endpoint, bearer;
    private boolean muted, audioOwned, closed;
    private long generation;
    /**
     * Frame as fractions of the WebView size, used by position(); the defaults put it at the
     * top-left, full width and 60% of the height.
     */
    private double x = 0, y = 0, width = 1, height = .6;
    private long observationStarted, nextObservation;
    /**
     * Shared cap of 128 diagnostic log lines per start, counted by both observeReceiver() and
     * numericFailure().
     */
    private int observationRows;
    private long lastTextureFrame;
    private long maxTextureGap;
    /**
     * Frames counted since the last diagnostic sample; observeReceiver() and releasePlayer() reset
     * it.
     */
    private long textureFrames;
    /**
     * Incremented on every release and every creation, so listeners that captured an older value
     * fail playerCurrent().
     */
    private long playerGeneration;
    private final Runnable poll = this::refresh;
    /**
     * Keeps running while viewerId is set: it stops on lost trust or expiry, logs a sample every
     * 10 seconds, and reposts itself after at most 200 ms, or sooner when the grant has less time
     * left, so expiry is caught close to the moment it happens.
     */
    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            if (viewerId == null) return;
            if (!trusted.getAsBoolean()) {
                stop("ACCOUNT_OR_PAGE_CHANGED");
                return;
            }
            if (policy.expired(SystemClock.elapsedRealtime())) {
                stop("VIEWER_AUTH_EXPIRED");
                return;
            }
            if (SystemClock.elapsedRealtime() >= nextObservation) {
                observeReceiver(1);
                nextObservation = SystemClock.elapsedRealtime() + 10000L;
            }
            main.postDelayed(this, Math.min(200L, policy.remaining(SystemClock.elapsedRealtime())));
        }
    };

    /**
     * The player runtime is initialized here, once per controller; available() and
     * unavailableReason() read its status.
     */
    public LiveViewerController(Activity activity, WebView web, FrameLayout host, BooleanSupplier trusted) {
        this.activity = activity;
        this.web = web;
        this.host = host;
        this.trusted = trusted;
        this.minimalReference = new LiveMinimalSdkReference(activity, web, host, trusted);
        this.runtime = AliyunPlayerRuntime.initialize(activity);
        this.audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Any throwable from probing the runtime or the SDK version counts as unavailable, so callers
     * only ever see a boolean.
     */
    public boolean available() {
        try {
            return !closed && runtime.ready() && AliPlayerFactory.getSdkVersion() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public String unavailableReason() {
        return runtime.unavailableReason();
    }

    /**
     * Only retried while open and idle, so a running viewer is never disturbed.
     */
    public void retryInitialization() {
        if (!closed && !active()) AliyunPlayerRuntime.retryInitialization(activity);
    }

    public boolean active() {
        // Counts either this class's own viewer or the minimal reference, so each path sees the
        // other as busy.
        return viewerId != null || minimalReference.active();
    }

    public void request(JSONObject cmd, LiveMediaController.Response response, boolean controlBusy) {
        // The minimal reference takes the command when it is already running, or when a watchStart
        // opts in; it is refused with LIVE_BUSY if this class's own viewer is active.
        if (minimalReference.active() || (
                "watchStart".equals(cmd.optString("action")) && LiveMinimalSdkPolicy.enabled(cmd.opt("minimalSdkReference")))) {
            if (viewerId != null) {
                reply(response, cmd.optString("viewerId"), false, "LIVE_BUSY", policy.state());
                return;
            }
            if (!available()) {
                reply(response, cmd.optString("viewerId"), false, "RTS_UNAVAILABLE", "STOPPED");
                return;
            }
            minimalReference.request(cmd, response, controlBusy);
            return;
        }
        String requestedId = cmd.optString("viewerId"), action = cmd.optString("action");
        try {
            // Every action needs a well-formed id; watchStart falls through the branches below,
            // while every other action must match the current viewer or gets STALE_VIEWER.
            if (!LiveViewerPolicy.validId(requestedId)) throw new IllegalArgumentException("INVALID_VIEWER");
            if ("watchStart".equals(action)) {
                if (controlBusy) throw new IllegalStateException("LIVE_BUSY");
            } else if (!policy.matches(requestedId)) {
                reply(response, requestedId, false, "STALE_VIEWER", "STOPPED");
                return;
            } else if ("watchStop".equals(action)) {
                stop("USER_STOP");
                reply(response, requestedId, true, "STOPPED", "STOPPED");
                return;
            } else if ("watchStatus".equals(action)) {
                reply(response, requestedId, true, "OK", policy.state());
                return;
            } else if ("watchMute".equals(action)) {
                muted = cmd.optBoolean("muted");
                if (player != null) player.setMute(muted);
                reply(response, requestedId, true, "OK", policy.state());
                return;
            } else if ("watchLayout".equals(action)) {
                layout(cmd.optJSONObject("frame"));
                reply(response, requestedId, true, "OK", policy.state());
                return;
            } else if (!"watchStart".equals(action)) {
                throw new IllegalArgumentException("UNKNOWN_ACTION");
            }
            // The start checks run in order: availability, the endpoint built from the page URL,
            // the audio mode (anything other than normal, such as a call, refuses), then busy,
            // then the frame. A failure here leaves no viewer state behind.
            if (!available()) throw new IllegalStateException("RTS_UNAVAILABLE");
            String startSession = cmd.optString("sessionId"), startToken = cmd.optString("accessToken");
            final String nextEndpoint = LiveViewerPolicy.endpoint(
                    web.getUrl(), cmd.optString("apiOrigin"), startSession, startToken);
            if (nextEndpoint == null) throw new IllegalArgumentException("INVALID_VIEWER_SOURCE");
            if (audio != null && audio.getMode() != AudioManager.MODE_NORMAL)
                throw new IllegalStateException("AUDIO_IN_USE");
            if (active()) throw new IllegalStateException("LIVE_BUSY");
            layout(cmd.optJSONObject("frame"));
            // The token returned here is captured by every later asynchronous step and compared
            // through current().
            generation = policy.begin(requestedId, startSession, SystemClock.elapsedRealtime());
            viewerId = requestedId;
            sessionId = startSession;
            endpoint = nextEndpoint;
            bearer = startToken;
            muted = cmd.optBoolean("muted");
            startCallback = response;
            observationStarted = SystemClock.elapsedRealtime();
            observationRows = 0;
            // The first diagnostic sample comes 10 seconds after start; later ones are spaced by
            // the watchdog.
            nextObservation = observationStarted + 10000L;
            emit("AUTHORIZING", "OK", false);
            main.post(watchdog);
            // The watchdog is posted before the first fetch, so trust and expiry are watched while
            // authorization is in flight.
            refresh();
        } catch (Throwable e) {
            // Exception messages double as reply codes; only the listed ones pass through, and
            // anything else, such as a JSONException, becomes INVALID_REQUEST.
            String code = e.getMessage();
            if (!Arrays.asList(
                    "INVALID_VIEWER", "LIVE_BUSY", "RTS_UNAVAILABLE",
                    "INVALID_VIEWER_SOURCE", "AUDIO_IN_USE", "INVALID_FRAME",
                    "UNKNOWN_ACTION").contains(code))
                code = "INVALID_REQUEST";
            reply(response, requestedId, false, code, policy.state());
        }
    }

    /**
     * Besides checking the token, this stops the viewer when trust is lost or the grant has
     * expired, so any caller may end up tearing the viewer down.
     */
    private boolean current(long token) {
        if (!policy.current(token)) return false;
        if (!trusted.getAsBoolean()) {
            stop("ACCOUNT_OR_PAGE_CHANGED");
            return false;
        }
        if (policy.expired(SystemClock.elapsedRealtime())) {
            stop("VIEWER_AUTH_EXPIRED");
            return false;
        }
        return true;
    }

    private void refresh() {
        // beginRefresh() lets the policy turn away a refresh it will not run; the deadline is
        // converted to nanoTime, so a 3000 ms budget becomes now plus 3,000,000,000 ns.
        if (!current(generation) || !policy.beginRefresh()) return;
        final int deadlineMs = policy.requestBudget(SystemClock.elapsedRealtime());
        if (deadlineMs <= 0) {
            // A budget of zero or less counts as a failed refresh and schedules no poll from here.
            policy.refreshFailed(generation);
            return;
        }
        final long token = generation, deadline = System.nanoTime() + (deadlineMs * 1_000_000L);
        // Copied on the main thread so the background task never reads fields that stop() clears.
        final String url = endpoint, bearerToken = bearer;
        final LiveViewerHttp.Request currentRequest = request = new LiveViewerHttp.Request();
        network.execute(() -> {
            // Stays NETWORK_UNAVAILABLE for any exception other than a Failure, including a body
            // that does not parse as JSON, so such errors are retried rather than fatal.
            String code = "NETWORK_UNAVAILABLE";
            JSONObject payload = null;
            try {
                payload = new JSONObject(LiveViewerHttp.getUntil(url, bearerToken, currentRequest, deadline));
                code = null;
            } catch (LiveViewerHttp.Failure failure) {
                code = failure.code;
            } catch (Exception ignored) {
            }
            final String finalCode = code;
            final JSONObject finalPayload = payload;
            main.post(() -> {
                // Drops a response superseded by a newer request or by a stopped viewer; current()
                // may itself stop the viewer here.
                if (request != currentRequest || !current(token)) return;
                request = null;
                if (finalCode != null) {
                    policy.refreshFailed(token);
                    // Only these two codes are retried, on the failure delay; any other server
                    // code ends the viewer with that code.
                    if ("NETWORK_UNAVAILABLE".equals(finalCode)
                            || "MEDIA_NOT_READY".equals(finalCode)) schedulePoll(true);
                    else stop(finalCode);
                    return;
                }
                try {
                    // The grant must set simulation to exactly false, carry a numeric expiresAt,
                    // and pass validGrant against the session this viewer started with.
                    if (finalPayload == null || !Boolean.FALSE.equals(finalPayload.opt("simulation"))
                            || !(finalPayload.opt("expiresAt") instanceof Number)
                            || !LiveViewerPolicy.validGrant(sessionId, finalPayload.optString("sessionId"),
                            finalPayload.optString("rts"), finalPayload.optString("hls"),
                            finalPayload.getLong("expiresAt"), System.currentTimeMillis(), false)) {
                        stop("INVALID_PLAYBACK_GRANT");
                        return;
                    }
                    // authorize() returns true only when a player has to be built for this grant.
                    boolean prepare = policy.authorize(token, finalPayload.getString("rts"),
                            finalPayload.getLong("expiresAt"), System.currentTimeMillis(),
                            SystemClock.elapsedRealtime());
                    // Restarting the watchdog recomputes its delay against the new expiry.
                    main.removeCallbacks(watchdog);
                    main.post(watchdog);
                    if (prepare) preparePlayer(token);
                    // Checked again because preparePlayer() can stop the viewer.
                    if (policy.current(token)) schedulePoll();
                } catch (Throwable e) {
                    stop("RTS_UNAVAILABLE");
                }
            });
        });
    }

    private void schedulePoll() {
        schedulePoll(false);
    }

    private void schedulePoll(boolean failure) {
        // Any pending poll is cleared first, so at most one is ever queued, and none is queued
        // once nothing is active.
        main.removeCallbacks(poll);
        if (active()) {
            main.postDelayed(poll, policy.refreshDelay(
                    SystemClock.elapsedRealtime(), failure));
        }
    }

    private void preparePlayer(long token) {
        // An existing player is released before current() runs, so a stop triggered by that check
        // still finds no player to leak.
        releasePlayer();
        if (!current(token)) return;
        // Audio focus is requested once per viewer; any loss (a negative focus value) stops the
        // viewer, but only while this viewer still owns focus and its token is current.
        if (!audioOwned && audio != null) {
            audioListener = focus -> {
                if (focus < 0) main.post(() -> {
                    if (audioOwned && policy.current(token)) stop("AUDIO_INTERRUPTED");
                });
            };
            if (audio.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                stop("AUDIO_IN_USE");
                return;
            }
            audioOwned = true;
        }
        AliPlayerGlobalSettings.setOption(6, 0);
        // Silence SDK console logging.
        Logger.getInstance(activity).enableConsoleLog(false);
        Logger.getInstance(activity).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_NONE);
        // Built on the application context, so the player does not hold a reference to the
        // activity.
        final AliPlayer created = AliPlayerFactory.createAliPlayer(activity.getApplicationContext());
        player = created;
        final long currentPlayer = ++playerGeneration;
        created.setPlayerScene(PlayerScene.RTS_LIVE);
        PlayerConfig config = created.getConfig();
        config.mMaxDelayTime = 1000; config.mHighBufferDuration = 10; config.mStartBufferDuration = 10;
        // With SDK retries at zero and a 5 second timeout, network errors reach the error
        // listener, which hands them to reconnect().
        config.mNetworkRetryCount = 0; config.mNetworkTimeout = 5000; config.mEnableLocalCache = false;
        created.setConfig(config);
        created.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
        created.setMute(muted);
        texture = new TextureView(activity);
        texture.setKeepScreenOn(true);
        // Each callback checks the captured player generation, so a TextureView from a released
        // player cannot touch the new one.
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
                if (playerCurrent(token, currentPlayer)) {
                    renderSurface = new Surface(s);
                    created.setSurface(renderSurface);
                }
            }
            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
                if (playerCurrent(token, currentPlayer)) created.surfaceChanged();
            }
            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
                if (playerCurrent(token, currentPlayer)) {
                    created.setSurface(null);
                    if (renderSurface != null) renderSurface.release();
                    renderSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }
            @Override public void onSurfaceTextureUpdated(SurfaceTexture s) {
                // Uses only identity checks, so no per-frame callback can trigger a stop; with
                // frames at 1000 and 1250 ms the gap recorded is 250.
                if (currentPlayer != playerGeneration || player != created) return;
                long now = SystemClock.elapsedRealtime();
                if (lastTextureFrame != 0L) maxTextureGap = Math.max(maxTextureGap, now - lastTextureFrame);
                lastTextureFrame = now;
                textureFrames++;
            }
        });
        host.addView(texture);
        position();
        // SDK listeners fire off the main thread; each one posts to the main looper before
        // touching shared state.
        created.setOnPreparedListener(() -> main.post(() -> {
            if (playerCurrent(token, currentPlayer)) created.start();
        }));
        created.setOnRenderingStartListener(() -> main.post(() -> {
            // PLAYING is emitted only when policy.rendered() accepts this token, and a diagnostic
            // sample is logged along with it.
            if (playerCurrent(token, currentPlayer) && policy.rendered(token)) {
                observeReceiver(2);
                emit("PLAYING", "OK", true);
            }
        }));
        created.setOnVideoRenderedListener((frames, pts) -> main.post(() -> {
            if (playerCurrent(token, currentPlayer)) {
                policy.frame(token, pts, SystemClock.elapsedRealtime());
            }
        }));
        created.setOnErrorListener(error -> main.post(() -> {
            if (playerCurrent(token, currentPlayer)) {
                // A missing error or error code is logged as -1 before the reconnect attempt.
                numericFailure(error == null || error.getCode() == null
                        ? -1 : error.getCode().getValue());
                reconnect(token);
            }
        }));
        created.setOnCompletionListener(() -> main.post(() -> {
            if (playerCurrent(token, currentPlayer)) reconnect(token);
        }));
        UrlSource source = new UrlSource();
        source.setUri(policy.url());
        created.setDataSource(source);
        created.prepare();
        emit("PREPARING", "OK", false);
        // The pending watchStart is answered here, as soon as preparation begins, not when frames
        // arrive.
        reply(startCallback, viewerId, true, "PREPARING", policy.state());
        startCallback = null;
        // If the policy still reports PREPARING after 10 seconds, that counts as a failure and
        // goes through reconnect().
        main.postDelayed(() -> {
            if (playerCurrent(token, currentPlayer)
                    && "PREPARING".equals(policy.state())) reconnect(token);
        }, 10000L);
    }

    /**
     * Also runs current(), so a check from a stale listener can still stop a viewer whose trust or
     * grant has lapsed.
     */
    private boolean playerCurrent(long token, long playerToken) {
        return playerToken == playerGeneration && player != null && current(token);
    }

    private void numericFailure(int code) {
        // Failure codes use the same 128-row cap as the samples and are tagged with event 4.
        if (observationRows < 128) {
            observationRows++;
            Log.i("LiveViewerNumeric", "v=1 e=4 p=" + playerGeneration + " code=" + code);
        }
    }

    private void reconnect(long token) {
        // The policy decides whether another attempt is allowed; if not, the viewer stops with
        // RTS_PLAYBACK_FAILED.
        if (!policy.playerFailed(token)) {
            stop("RTS_PLAYBACK_FAILED");
            return;
        }
        releasePlayer();
        emit("RECONNECTING", "RTS_RECONNECT", false);
        // A fetch still in flight is cancelled and recorded as failed, so the refresh below starts
        // fresh and immediately instead of waiting for the poll.
        if (request != null) {
            request.cancel();
            request = null;
            policy.refreshFailed(token);
        }
        main.removeCallbacks(poll);
        refresh();
    }

    public void stop(String code) {
        minimalReference.stop(code);
        // The id and active flag are read before policy.stop() and before the fields are cleared,
        // because the reply and the STOPPED event need them.
        final String id = viewerId;
        final boolean wasActive = active();
        policy.stop();
        main.removeCallbacks(poll);
        main.removeCallbacks(watchdog);
        if (request != null) { request.cancel(); request = null; }
        releasePlayer();
        if (audioOwned && audio != null) audio.abandonAudioFocus(audioListener);
        audioOwned = false;
        // A start that never reached PREPARING is answered here with the stop code; reply()
        // ignores a null callback.
        reply(startCallback, id, false, code, "STOPPED");
        startCallback = null;
        if (wasActive) emit("STOPPED", code, false);
        viewerId = sessionId = endpoint = bearer = null;
    }

    public void close() {
        // Runs only once; shutdownNow() interrupts a fetch that is still running.
        if (closed) return;
        closed = true;
        stop("PAGE_CLOSED");
        minimalReference.close();
        network.shutdownNow();
    }

    private void releasePlayer() {
        // One last sample is logged before the counters and the player go away.
        observeReceiver(3);
        // Incremented before anything is torn down, so callbacks already queued for the old player
        // are ignored.
        playerGeneration++;
        AliPlayer old = player;
        player = null;
        if (old != null) {
            try {
                // Listeners are detached first so the stop and release below cannot call back into
                // this controller; each step is isolated so one failure doesn't skip the rest.
                old.setOnPreparedListener(null); old.setOnRenderingStartListener(null);
                old.setOnVideoRenderedListener(null); old.setOnErrorListener(null);
                old.setOnCompletionListener(null);
            } catch (Throwable ignored) { }
            try { old.stop(); } catch (Throwable ignored) { }
            try { old.setSurface(null); } catch (Throwable ignored) { }
            try { old.release(); } catch (Throwable ignored) { }
        }
        if (texture != null) {
            texture.setKeepScreenOn(false);
            texture.setSurfaceTextureListener(null);
            host.removeView(texture);
            texture = null;
        }
        if (renderSurface != null) {
            renderSurface.release();
            renderSurface = null;
        }
        lastTextureFrame = 0L;
        maxTextureGap = 0L;
        textureFrames = 0L;
    }

    /**
     * Turns an option value into a non-negative whole number capped at 1,000,000, or -1 when it is
     * not a finite non-negative number; for example, 29.97 divided by 0.001 gives 29970, and
     * 2,500,000 divided by 1000 gives 2500.
     */
    private static long metric(Object value, double divisor) {
        if (!(value instanceof Number)) return -1;
        double number = ((Number) value).doubleValue();
        if (!Double.isFinite(number) || number < 0) return -1;
        return Math.round(Math.min(1_000_000d, number / divisor));
    }

    private void observeReceiver(int event) {
        long now = SystemClock.elapsedRealtime();
        // Samples only while a player exists, within 10 minutes of start and under the row cap;
        // event 1 comes from the watchdog, 2 from first render, 3 from release.
        if (player == null || observationStarted == 0L
                || now - observationStarted > 600_000L || observationRows >= 128) return;
        try {
            // The gap is -1 until the first frame arrives, and maxgap takes in the current gap, so
            // a stalled picture still shows up.
            long frameGap = lastTextureFrame == 0L ? -1L : now - lastTextureFrame;
            Log.i("LiveViewerNumeric", "v=1 e=" + event + " s=" + (++observationRows)
                    + " t=" + (now - observationStarted)
                    + " p=" + playerGeneration
                    + " frames=" + textureFrames
                    + " gap=" + frameGap
                    + " maxgap=" + Math.max(maxTextureGap, frameGap)
                    + " fps=" + metric(player.getOption(
                    IPlayer.Option.RenderFPS), 0.001)
                    + " kb=" + metric(player.getOption(
                    IPlayer.Option.DownloadBitrate), 1000.0)
                    + " buf=" + Math.max(-3_600_000L, Math.min(3_600_000L,
                    player.getBufferedPosition() - player.getCurrentPosition()))
                    + " w=" + player.getVideoWidth()
                    + " h=" + player.getVideoHeight()
                    + " rot=" + player.getVideoRotation()
                    + " st=" + player.getPlayerStatus());
            // Counters restart for each sample; they are not cumulative.
            textureFrames = 0L;
            // The frame count and the worst gap are reset after each sample, but the time of the
            // last frame is kept, so the next gap is still measured from it.
            maxTextureGap = 0L;
        } catch (Throwable ignored) {
            // Diagnostic sampling must never tear down playback.
        }
    }

    private void layout(JSONObject frame) {
        // A missing key gives NaN through optDouble, which the finiteness check rejects; x must
        // lie in -2..2, y in -4..4, width in (0, 2] and height in (0, 4].
        if (frame == null) throw new IllegalArgumentException("INVALID_FRAME");
        double nx = frame.optDouble("x"), ny = frame.optDouble("y"), nw = frame.optDouble("width"), nh = frame.optDouble("height");
        if (!Double.isFinite(nx) || !Double.isFinite(ny) || !Double.isFinite(nw) || !Double.isFinite(nh)
                || nx < -2 || nx > 2 || ny < -4 || ny > 4 || nw <= 0 || nw > 2 || nh <= 0 || nh > 4)
            throw new IllegalArgumentException("INVALID_FRAME");
        x = nx; y = ny; width = nw; height = nh;
        position();
    }

    /**
     * Does nothing until a TextureView exists; preparePlayer() calls it after adding the view, so
     * a frame set earlier still applies.
     */
    private void position() {
        if (texture == null) return;
        // Fractions become pixels with a minimum of 1; a 1080x1920 WebView with width 1 and height
        // 0.6 gives 1080x1152.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                Math.max(1, (int) (web.getWidth() * width)), Math.max(1, (int) (web.getHeight() * height)));
        layout.leftMargin = (int) (web.getWidth() * x);
        layout.topMargin = (int) (web.getHeight() * y);
        // Skips setLayoutParams when nothing changed, so a repeated watchLayout triggers no new
        // layout pass.
        if (texture.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) texture.getLayoutParams();
            if (old.width == layout.width && old.height == layout.height
                    && old.leftMargin == layout.leftMargin && old.topMargin == layout.topMargin) return;
        }
        texture.setLayoutParams(layout);
    }

    private void emit(String state, String code, boolean metrics) {
        // Nothing is sent to the page once trust is lost, so a changed account or page gets no
        // events.
        if (!trusted.getAsBoolean()) return;
        try {
            JSONObject detail = new JSONObject().put("protocolVersion", 1).put("kind", "viewer")
                    .put("viewerId", viewerId).put("sessionId", sessionId)
                    .put("state", state).put("code", code);
            // elapsedMs is included only when metrics is requested, which in this class means the
            // PLAYING event.
            if (metrics) detail.put("elapsedMs", policy.elapsed(SystemClock.elapsedRealtime()));
            // The detail JSON is placed straight into the script as an object literal and
            // dispatched on window as a CustomEvent.
            web.evaluateJavascript("window.dispatchEvent(new CustomEvent('zhongheLiveEvent',{detail:" + detail + "}));", null);
        } catch (Exception ignored) { }
    }

    /**
     * Static so the minimal-reference path can share the same reply format; a null callback is
     * ignored and JSON errors are swallowed.
     */
    static void reply(LiveMediaController.Response response, String id, boolean success, String code, String state) {
        if (response == null) return;
        try {
            response.onCallBack(new JSONObject().put("protocolVersion", 1).put("kind", "viewer")
                    .put("viewerId", id).put("success", success).put("code", code).put("state", state).toString());
        } catch (Exception ignored) {
        }
    }
}
