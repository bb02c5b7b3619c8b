package com.chat.base.live;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alivc.rtc.AliRtcEngine;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveMediaController {

    /**
     * One release executor is shared by every controller, so an engine from a closed page is still
     * torn down in order before the next one is created.
     */
    private static final LiveRtcLifecycle RTC = new LiveRtcLifecycle(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "live-rtc-release");
        thread.setDaemon(true);
        return thread;
    }));

    private final Activity activity;
    private final WebView web;
    private final FrameLayout surface;
    private final BooleanSupplier trusted;
    private final Presentation presentation;
    private final LiveViewerController viewer;
    final LiveMusicController music;
    final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final ExecutorService images = Executors.newSingleThreadExecutor();
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    private final Map<String, View> remoteViews = new LinkedHashMap<>();
    private final Map<String, String> peers = new LinkedHashMap<>();
    private final Map<String, Boolean> remoteVideoViews = new LinkedHashMap<>();
    private final Set<String> hostAudioInterruptions = new HashSet<>();
    private final Map<String, View> screenViews = new LinkedHashMap<>();
    private final Set<String> silencedAudioPeers = new HashSet<>();
    private JSONObject pendingJoin;
    private JSONObject grant;
    final LivePublishReadiness readiness = new LivePublishReadiness();
    private LivePublishDiagnostics diagnostics;
    String session;
    private long generation;
    private long mediaGeneration;
    private long musicScopeVersion;
    private boolean previewOnly;
    private boolean joined;
    private boolean switching;
    private boolean permissionNeedsForeground;
    boolean permissionPending;
    private boolean cameraSuspendedForBackground;
    boolean backgroundMediaActive;
    boolean resumeRequested;
    private long resumeOperation;
    boolean foreground = true;
    private boolean closed;
    private boolean connectionReady = true;
    private boolean musicPreviewSuspended;
    private boolean cameraCaptured;
    boolean microphoneCaptured;
    boolean captureApplied;
    boolean captureProtocol;
    volatile long captureSourceVersion;
    private AliRtcEngine engine;
    private LiveRtcLifecycle.Ticket rtcTicket;
    private View localView;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    private long transientFocusOperation = -1L;
    private double frameX;
    private double frameY;
    private double frameWidth = 1;
    private double frameHeight = 0.6;
    private final Runnable poll = () -> refresh(false);

    /**
     * Swaps to another channel grant without reusing the old engine. Every piece of per-engine
     * state is cleared before release is queued, so callbacks for the old engine find engine null
     * or switching true and return early.
     */
    private void replaceChannel(JSONObject next) {
        musicScopeVersion += 1;
        music.invalidate();
        // Music must stop on the old engine first; if that fails the whole session stops rather
        // than carrying capture into the new channel.
        if (!music.stop(engine)) {
            stop("CAPTURE_STOP_FAILED", true);
            return;
        }
        cancelCameraFacingCheck();
        rememberCameraDirection();
        long operation = generation;
        // Each switch gets a new media generation, which tags subscription state and invalidates
        // the delayed callbacks below.
        long media = ++mediaGeneration;
        invalidateFirstStats();
        AliRtcEngine oldEngine = engine;
        LiveRtcLifecycle.Ticket ticket = rtcTicket;
        switching = true;
        joined = false;
        pendingJoin = next;
        engine = null;
        rtcTicket = null;
        subscriptions.stop();
        diagnostics.stopCapture();
        readiness.begin("VIDEO".equals(next.optString("mode")));
        placeholder.stop();
        cameraCaptured = false;
        microphoneCaptured = false;
        peers.clear();
        silencedAudioPeers.clear();
        clearRemote();
        if (localView != null) surface.removeView(localView);
        localView = null;
        emit("CONNECTING", "CHANNEL_SWITCH");
        // The old engine is destroyed only after placeholder frames have stopped, and the RTC
        // release runs on the shared single daemon thread, so teardowns from every controller are
        // serialized. The rejoin is posted back to the main thread once release finishes.
        placeholder.afterStop(() -> RTC.release(ticket, finish -> {
            unobserve(oldEngine);
            oldEngine.destroy(finish::run);
        }, () -> main.post(() -> {
            // The rejoin is dropped if the operation is stale, another switch bumped
            // mediaGeneration, or the switch was already ended by a stop or timeout; otherwise a
            // late release could start a second engine.
            if (!policy.current(operation) || mediaGeneration != media || !switching) return;
            switching = false;
            grant = pendingJoin;
            pendingJoin = null;
            initialize();
            schedulePoll();
        })));
        // If release has not finished within 8 seconds, the switch is abandoned. The same three
        // checks keep this timer from stopping a newer session.
        main.postDelayed(() -> {
            if (policy.current(operation) && mediaGeneration == media && switching) {
                stop("CHANNEL_SWITCH_TIMEOUT", true);
            }
        }, 8_000);
    }

    private void updatePeers(JSONObject grant) {
        peers.clear();
        JSONArray items = grant.optJSONArray("peers");
        if (items != null) {
            for (int index = 0; index < items.length(); index++) {
                JSONObject peer = items.optJSONObject(index);
                if (peer == null) continue;
                String mode = peer.optString("mode", "VIDEO");
                // Screen-share peers override the declared mode. audioAllowed picks SCREEN_AUDIO
                // over SCREEN. A missing mode defaults to VIDEO. Duplicate userIds keep the last
                // entry.
                if ("shareScreen".equals(peer.optString("sourceType"))) {
                    mode = peer.optBoolean("audioAllowed") ? "SCREEN_AUDIO" : "SCREEN";
                }
                peers.put(peer.optString("userId"), mode);
            }
        }
        subscriptions.authorize(mediaGeneration, peers);
    }

    final void syncPeers() {
        AliRtcEngine current = engine;
        if (current == null || switching) return;
        subscriptions.onlineSnapshot(mediaGeneration, current.getOnlineRemoteUsers());
        subscriptions.sync(mediaGeneration);
        renderPeers();
    }

    private int subscribeTrack(String peer, LiveRemoteSubscriptions.Track track, boolean wanted) {
        AliRtcEngine current = engine;
        // Unsubscribing (wanted false) is allowed while not joined or not authorized; only new
        // subscriptions need a joined, ready, authorized connection.
        if (current == null || switching || wanted && !(joined && connectionReady && authorized())) {
            return -1;
        }
        // A peer muted by silenceTrack must be unmuted before it is subscribed again. If the
        // unmute fails, that error is returned and the peer stays in the silenced set so the next
        // attempt retries.
        if (wanted && track == LiveRemoteSubscriptions.Track.AUDIO && silencedAudioPeers.contains(peer)) {
            int unMute = current.muteRemoteAudioPlaying(peer, false);
            diagnostics.record(LivePublishDiagnostics.Event.REMOTE_AUDIO_MUTE_CALL, unMute);
            if (unMute != 0) return unMute;
            silencedAudioPeers.remove(peer);
        }
        int result = track == LiveRemoteSubscriptions.Track.AUDIO
                ? current.subscribeRemoteAudioStream(peer, wanted)
                : current.subscribeRemoteVideoStream(peer, track == LiveRemoteSubscriptions.Track.SCREEN
                ? AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                : AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, wanted);
        diagnostics.record(track == LiveRemoteSubscriptions.Track.AUDIO
                        ? LivePublishDiagnostics.Event.SUBSCRIBE_AUDIO_CALL
                        : LivePublishDiagnostics.Event.SUBSCRIBE_VIDEO_CALL, result);
        // A subscribe result equal to this platform attribute constant triggers a connection
        // reconcile for the current generation and engine; any other nonzero result is only
        // recorded and returned.
        if (result == android.R.attr.fontProviderAuthority) reconcileConnection(generation, mediaGeneration, current);
        return result;
    }

    /**
     * Audio is silenced by muting playback rather than unsubscribing. Video tracks detach their
     * canvas and drop the view; the peer is recorded as silenced only when the mute call returns
     * 0.
     */
    private int silenceTrack(String peer, LiveRemoteSubscriptions.Track track) {
        AliRtcEngine current = engine;
        if (current == null || switching) return -1;
        if (track == LiveRemoteSubscriptions.Track.AUDIO) {
            int silenced = current.muteRemoteAudioPlaying(peer, true);
            diagnostics.record(LivePublishDiagnostics.Event.REMOTE_AUDIO_MUTE_CALL, silenced);
            if (silenced == 0) silencedAudioPeers.add(peer);
            return silenced;
        }
        if (track == LiveRemoteSubscriptions.Track.SCREEN) {
            View screenView = screenViews.remove(peer);
            if (screenView != null) surface.removeView(screenView);
            return current.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(),
                    peer, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        }
        int cleared = current.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(),
                peer, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        View view = remoteViews.remove(peer);
        remoteVideoViews.remove(peer);
        if (view != null) surface.removeView(view);
        return cleared;
    }

    /**
     * Reconciles views with subscription state in four passes: drop unsubscribed screens, add new
     * screens, drop stale camera/voice tiles, add missing tiles. Removal runs before creation, so
     * a peer that switches between video and voice has its old tile removed and a new one built in
     * the same pass.
     */
    final void renderPeers() {
        AliRtcEngine current = engine;
        if (current == null || switching) return;
        for (String peer : new ArrayList<>(screenViews.keySet())) {
            if (!subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.SCREEN)) {
                current.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(), peer, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                surface.removeView(screenViews.remove(peer));
            }
        }
        for (String peer : peers.keySet()) {
            if (subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.SCREEN) && !screenViews.containsKey(peer)) {
                TextureView view = current.createRenderTextureView(activity);
                screenViews.put(peer, view);
                surface.addView(view);
                AliRtcEngine.AliRtcVideoCanvas canvas = canvas(view);
                canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
                current.setRemoteViewConfig(canvas, peer, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
            }
        }
        for (String peer : new ArrayList<>(remoteViews.keySet())) {
            boolean video = subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.VIDEO);
            boolean audio = subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.AUDIO);
            // A tile is kept only if the peer is still listed, still has some track, and its kind
            // (video versus voice label) still matches the video subscription.
            if (peers.containsKey(peer) && (video || audio)
                    && video == Boolean.TRUE.equals(remoteVideoViews.get(peer))) continue;
            if (Boolean.TRUE.equals(remoteVideoViews.remove(peer))) {
                current.setRemoteViewConfig(new AliRtcEngine.AliRtcVideoCanvas(),
                        peer, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
            surface.removeView(remoteViews.remove(peer));
        }
        for (String peer : peers.keySet()) {
            boolean video = subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.VIDEO);
            boolean audio = subscriptions.subscribed(peer, LiveRemoteSubscriptions.Track.AUDIO);
            if (!video && !audio || remoteViews.containsKey(peer)) continue;
            View view = video ? current.createRenderTextureView(activity) : label("语音连麦");
            remoteViews.put(peer, view);
            remoteVideoViews.put(peer, video);
            surface.addView(view);
            if (video) {
                current.setRemoteViewConfig(canvas(view), peer,
                        AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
        }
        position();
    }

    private AliRtcEngine.AliRtcVideoCanvas canvas(View view) {
        AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
        canvas.view = view;
        canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
        return canvas;
    }

    private View label(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(20, 37, 60));
        return view;
    }

    private void clearRemote() {
        for (View view : remoteViews.values()) surface.removeView(view);
        for (View view : screenViews.values()) surface.removeView(view);
        screenViews.clear();
        remoteViews.clear();
        remoteVideoViews.clear();
    }

    /**
     * Layout values are fractions of the WebView size. They are accepted only when all four are
     * finite, x is in [-2,2], y is in [-4,4], width is in (0,2] and height is in (0,4]; otherwise
     * the previous frame is kept. Missing keys give NaN and are rejected.
     */
    private void layout(JSONObject value) {
        if (value != null) {
            double x = value.optDouble("x");
            double y = value.optDouble("y");
            double width = value.optDouble("width");
            double height = value.optDouble("height");
            if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(width)
                    && Double.isFinite(height) && x >= -2 && y >= -4 && x <= 2
                    && y <= 4 && width > 0 && width <= 2 && height > 0 && height <= 4) {
                frameX = x;
                frameY = y;
                frameWidth = width;
                frameHeight = height;
            }
        }
        position();
    }

    private void position() {
        if (localView == null) return;
        // With a screen share, only the first screen view fills the frame. Local and remote tiles
        // become quarter-size picture-in-picture tiles stacked down the right edge, wrapping after
        // 4. For example, on a 1000x600 frame each tile is 250x150 at left 750, and the fifth tile
        // wraps to the top.
        if (!screenViews.isEmpty()) {
            int left = (int) (web.getWidth() * frameX);
            int top = (int) (web.getHeight() * frameY);
            int width = Math.max(1, (int) (web.getWidth() * frameWidth));
            int height = Math.max(1, (int) (web.getHeight() * frameHeight));
            View screen = screenViews.values().iterator().next();
            FrameLayout.LayoutParams screenParams = new FrameLayout.LayoutParams(width, height);
            screenParams.leftMargin = left;
            screenParams.topMargin = top;
            screen.setLayoutParams(screenParams);
            List<View> pip = new ArrayList<>();
            // Under the capture protocol, the local preview is shown only while the camera is
            // captured.
            if (!captureProtocol || cameraCaptured) pip.add(localView);
            pip.addAll(remoteViews.values());
            int index = 0;
            for (View view : pip) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Math.max(1, width / 4), Math.max(1, height / 4));
                params.leftMargin = left + width - params.width;
                params.topMargin = top + index % 4 * params.height;
                view.setLayoutParams(params);
                view.bringToFront();
                index++;
            }
            return;
        }
        // Without a screen share, tiles form a grid with 1 column for a lone local view and 2
        // otherwise. For example, 3 remote views give 4 tiles in 2 rows, each half the frame wide
        // and half the frame high.
        int total = remoteViews.size() + 1;
        int columns = total == 1 ? 1 : 2;
        int rows = (total + columns - 1) / columns;
        int cellWidth = (int) (web.getWidth() * frameWidth) / columns;
        int cellHeight = (int) (web.getHeight() * frameHeight) / rows;
        int index = 0;
        List<View> views = new ArrayList<>();
        views.add(localView);
        views.addAll(remoteViews.values());
        for (View view : views) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.max(1, cellWidth), Math.max(1, cellHeight));
            params.leftMargin = (int) (web.getWidth() * frameX) + index % columns * cellWidth;
            params.topMargin = (int) (web.getHeight() * frameY) + index / columns * cellHeight;
            view.setLayoutParams(params);
            index++;
        }
    }

    final void handleAudioFocus(int focusChange) {
        // Ducking is tolerated. A transient loss interrupts in a resumable way, and a permanent
        // loss does not.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) return;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            interrupted("AUDIO_INTERRUPTED", true, "AUDIO_FOCUS");
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            interrupted("AUDIO_INTERRUPTED", false, "AUDIO_FOCUS");
            return;
        }
        // Only a gain after a transient loss, with the stored operation, can auto-resume; the
        // operation is consumed once so a repeated gain does nothing.
        if (focusChange != AudioManager.AUDIOFOCUS_GAIN
                || transientFocusOperation < 0) {
            return;
        }
        long operation = transientFocusOperation;
        transientFocusOperation = -1;
        // Resume is skipped if the app is backgrounded, unauthorized, under a host interruption,
        // already resuming, no longer on the same capture operation, or missing a permission it
        // needs.
        if (!foreground || !authorized() || !hostAudioInterruptions.isEmpty()
                || !capture.interrupted() || !capture.resumeCurrent(operation)
                || resumeRequested
                || (capture.microphone() && !audioPermission())
                || (capture.camera() && !cameraPermission())) {
            return;
        }
        if (!capture.resume(System.currentTimeMillis())) return;
        resumeRequested = true;
        resumeOperation = capture.operation();
        requestCapturePermissions();
    }

    private void schedulePoll() {
        main.removeCallbacks(poll);
        if (session != null) main.postDelayed(poll, 3000);
    }

    public void onPause() {
        transientFocusOperation = -1;
        cancelCameraFacingCheck();
        rememberCameraDirection();
        foreground = false;
        viewer.stop("APP_BACKGROUNDED");
        observeFirstState(1);
        // Without the capture protocol, backgrounding always ends the session, except while a
        // permission prompt is pending and no engine exists yet.
        if (!captureProtocol) {
            if (engine != null || session != null && !permissionPending) {
                stop("APP_BACKGROUNDED", true);
            }
        } else if (session != null && !capture.interrupted()
                && hostAudioInterruptions.isEmpty()
                && LiveMicrophoneService.ready(session)) {
            backgroundMediaActive = true;
            applyCapture(false);
            emit(phase(), "APP_BACKGROUNDED_AUDIO_CONTINUES");
        } else if (previewOnly && music.picking()) {
            musicPreviewSuspended = true;
            captureSourceVersion += 1;
            invalidateFirstStats();
            clearAudioConfirmation();
            clearCaptureAudioEvidence();
            placeholder.stop();
            closeLocalSensors(engine);
            captureApplied = false;
            cameraCaptured = false;
            microphoneCaptured = false;
        } else if (permissionPending) {
            applyCapture(false);
        } else if (previewOnly) {
            stop("PREVIEW_INTERRUPTED", false);
        } else if (session != null) {
            interrupted("APP_BACKGROUNDED");
        }
    }

    public void onStop() {
        // Pre-protocol sessions were already handled in onPause, and active background audio must
        // survive stop.
        if (!captureProtocol || backgroundMediaActive) return;
        if (previewOnly) {
            if (!musicPreviewSuspended) stop("PREVIEW_INTERRUPTED", false);
        } else if (session != null) {
            interrupted("APP_BACKGROUNDED");
        }
    }

    public void onResume() {
        foreground = true;
        boolean keepingAudio = backgroundMediaActive;
        backgroundMediaActive = false;
        cameraSuspendedForBackground = false;
        if (musicPreviewSuspended) {
            musicPreviewSuspended = false;
            if (previewOnly && !capture.interrupted() && trusted.getAsBoolean()) {
                requestCapturePermissions();
            }
        }
        // Returning from background audio reapplies capture, which was reduced in onPause.
        if (keepingAudio && captureProtocol && !capture.interrupted()
                && hostAudioInterruptions.isEmpty()) {
            requestCapturePermissions();
        }
        if (permissionNeedsForeground) {
            permissionNeedsForeground = false;
            if (captureProtocol && !capture.interrupted()) {
                requestCapturePermissions();
            }
        }
        observeFirstView(Integer.MIN_VALUE, Integer.MIN_VALUE);
        observeFirstState(2);
    }

    public void onHostAudioInterruption(String reason, boolean active) {
        if (active) {
            // Each reason is counted once; a repeat activation does nothing. Capture waits until
            // all reasons are cleared, but clearing a reason does not resume anything by itself.
            if (!hostAudioInterruptions.add(reason)) return;
            viewer.stop("AUDIO_INTERRUPTED");
            if (session != null) interrupted("AUDIO_INTERRUPTED");
            else if (previewOnly) stop("PREVIEW_INTERRUPTED", false);
        } else {
            hostAudioInterruptions.remove(reason);
        }
    }

    public void invalidate() {
        music.invalidate();
        restorePresentation();
        viewer.stop("ACCOUNT_OR_PAGE_CHANGED");
        if (session != null || previewOnly || engine != null || localView != null) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
        }
    }

    /**
     * Idempotent. The closed flag is set only after teardown, and the executors shut down last so
     * queued work can still be submitted during stop.
     */
    public void close() {
        if (closed) return;
        restorePresentation();
        viewer.close();
        stop("PAGE_CLOSED", true);
        music.close();
        placeholder.close();
        closed = true;
        network.shutdown();
        images.shutdown();
    }

    private void restorePresentation() {
        // Runtime failures while leaving fullscreen are ignored so invalidate and close still tear
        // media down.
        try {
            if (presentation != null) presentation.apply(false);
        } catch (RuntimeException ignored) {}
    }

    public interface Presentation {
        void apply(boolean fullscreen);
    }
}
