package com.chat.base.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alivc.rtc.AliRtcEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

public final class LiveMediaController {
    public interface Response { void onCallBack(String json); }

    /**
     * One shared daemon thread serialises engine releases across all controllers, and it does not
     * keep the process alive.
     */
    private static final LiveRtcLifecycle RTC = new LiveRtcLifecycle(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "live-rtc-release");
        thread.setDaemon(true);
        return thread;
    }));
    private static final class MediaFailure extends Exception {
        final String code;

        MediaFailure(String code) {
            this.code = code;
        }
    }

    private final Activity activity;
    private final WebView web;
    private final FrameLayout surface;
    private final BooleanSupplier trusted;
    final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final ExecutorService images = Executors.newSingleThreadExecutor();
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    private long mediaGeneration;
    private final Presentation presentation;
    private final LiveViewerController viewer;
    final LiveMusicController music;
    private final Map<String, View> remoteViews = new LinkedHashMap<>();
    private final Map<String, String> peers = new LinkedHashMap<>();
    private final Map<String, Boolean> remoteVideoViews = new LinkedHashMap<>();
    private final Map<String, View> screenViews = new LinkedHashMap<>();
    private final Set<String> silencedAudioPeers = new HashSet<>();
    private String channel = "";
    private String uid = "";
    String session;
    private String origin;
    private String nativeToken;
    private JSONObject grant;
    private JSONObject pendingJoin;
    private Response startCallback;
    private AliRtcEngine engine;
    private LiveRtcLifecycle.Ticket rtcTicket;
    private View localView;
    private long generation;
    private long expiresAt;
    private boolean joined;
    private boolean polling;
    boolean permissionPending;
    private boolean switching;
    private boolean cameraSuspendedForBackground;
    private boolean previewOnly;
    private boolean previewOwnsAudioDuringStart;
    private boolean musicPreviewSuspended;
    private long musicScopeVersion;
    private LivePublishDiagnostics diagnostics;
    boolean resumeRequested;
    volatile long captureSourceVersion;
    boolean captureProtocol;
    boolean backgroundMediaActive;
    private boolean cameraCaptured;
    boolean microphoneCaptured;
    private AliRtcEngine.AliRtcCameraDirection savedCameraDirection;
    private String savedCameraIdentity = "";
    private LivePublisherFirstFailure firstFailure;
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    private String preparationId = "";
    private String deviceId = "";
    private String deviceToken = "";
    private String placeholderAsset = "";
    private String pendingPlaceholder = "";
    private String placeholderCanvas = "";
    private String desiredPlaceholder = "";
    private long placeholderRequestVersion;
    private long transientFocusOperation = -1L;
    private boolean closed;
    private final Runnable poll = () -> refresh(false);

    final void stop(String reason, boolean notifyPage) {
        previewOwnsAudioDuringStart = false;
        // Bumping the music scope version makes pending music callbacks from this session stale.
        musicScopeVersion += 1L;
        musicPreviewSuspended = false;
        music.invalidate();
        music.stop(engine);
        transientFocusOperation = -1L;
        if (firstFailure != null) {
            // Only stops other than user, preview-stopped and page-closed are recorded as a
            // critical first-publish failure before the tracker is stopped.
            if (!"USER_STOP".equals(reason) && !"PREVIEW_STOPPED".equals(reason) && !"PAGE_CLOSED".equals(reason)) {
                firstCritical(6, firstReason(reason));
            }
            firstFailure.stop(firstReason(reason));
            firstFailure = null;
            main.removeCallbacks(firstFailureTick);
        }
        cancelCameraFacingCheck();
        // Origin, token and session are captured here because the fields are cleared further down.
        // The leave request and the STOPPED event still need the old values.
        String releaseOrigin = origin;
        String releaseToken = nativeToken;
        String releaseSession = session;
        savedCameraDirection = null;
        savedCameraIdentity = "";
        LiveMicrophoneService.stop(activity.getApplicationContext(), releaseSession);
        cameraSuspendedForBackground = false;
        backgroundMediaActive = false;
        AliRtcEngine instance = engine;
        LiveRtcLifecycle.Ticket ticket = rtcTicket;
        Response callback = startCallback;
        captureSourceVersion += 1L;
        invalidateFirstStats();
        placeholder.stop();
        previewOnly = false;
        resumeRequested = false;
        cameraCaptured = false;
        microphoneCaptured = false;
        clearCaptureAudioEvidence();
        policy.stop();
        // Bumping the media generation marks work still queued for the previous session as
        // outdated.
        mediaGeneration += 1L;
        invalidateFirstStats();
        subscriptions.stop();
        if (diagnostics != null) diagnostics.stop();
        main.removeCallbacks(poll);
        polling = false;
        permissionPending = false;
        switching = false;
        joined = false;
        pendingJoin = null;
        expiresAt = 0L;
        clearAudioConfirmation();
        engine = null;
        rtcTicket = null;
        startCallback = null;
        session = null;
        nativeToken = null;
        grant = null;
        channel = "";
        uid = "";
        closeLocalSensors(instance);
        music.retired();
        try {
            if (localView != null) try { surface.removeView(localView); } catch (Throwable ignored) {}
            localView = null;
            for (View view : remoteViews.values()) {
                try { surface.removeView(view); } catch (Throwable ignored) {}
            }
            remoteViews.clear();
            remoteVideoViews.clear();
            silencedAudioPeers.clear();
            peers.clear();
            for (View view : screenViews.values()) {
                try { surface.removeView(view); } catch (Throwable ignored) {}
            }
            screenViews.clear();
            try { activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Throwable ignored) {}
            reply(callback, false, reason);
            if (releaseSession != null) emit(releaseSession, "STOPPED", reason);
            if (notifyPage && releaseToken != null && !network.isShutdown()) network.execute(() -> {
                // The leave request is tried at most three times. A MEDIA_SESSION_REVOKED failure
                // ends the retries at once, since the session is already gone on the server.
                for (int i = 0; i < 3; i++) {
                    try { post(releaseOrigin, "leave", releaseToken); return; }
                    catch (MediaFailure f) { if ("MEDIA_SESSION_REVOKED".equals(f.code)) return; }
                    catch (Exception ignored) {}
                }
            });
            desiredPlaceholder = "";
            placeholderCanvas = "";
            pendingPlaceholder = "";
            placeholderAsset = "";
            preparationId = "";
            deviceToken = "";
            deviceId = "";
            placeholderRequestVersion += 1L;
            captureProtocol = false;
        } finally {
            // Engine teardown waits until the placeholder publisher has stopped and then goes
            // through the shared release lifecycle with this session's ticket. With no engine, the
            // ticket is still released with a null action.
            placeholder.afterStop(() -> RTC.release(ticket, instance == null ? null : action -> {
                unobserve(instance);
                instance.destroy(action::run);
            }));
        }
    }

    /**
     * Each engine call has its own guard, so a throw from one step still lets the remaining video
     * and audio shutdown steps run.
     */
    private static void closeLocalSensors(AliRtcEngine instance) {
        if (instance == null) return;
        try { instance.enableLocalVideo(false); } catch (Throwable ignored) {}
        try { instance.stopPreview(); } catch (Throwable ignored) {}
        try { instance.publishLocalVideoStream(false); } catch (Throwable ignored) {}
        try { instance.stopAudioCapture(); } catch (Throwable ignored) {}
        try { instance.publishLocalAudioStream(false); } catch (Throwable ignored) {}
    }

    private void emit(String state, String reason) {
        emit(session, state, reason);
    }

    private void emit(String sessionId, String state, String reason) {
        // Events are sent to the page only while the entry is trusted. The event reports active as
        // false only for the STOPPED state.
        if (!trusted.getAsBoolean()) return;
        try {
            JSONObject detail = new JSONObject()
                .put("protocolVersion", 1)
                .put("sessionId", sessionId)
                .put("state", state)
                .put("phase", bridgePhase(state))
                .put("active", !"STOPPED".equals(state))
                .put("code", reason);
            if (captureProtocol) captureReceipt(detail);
            web.evaluateJavascript("window.dispatchEvent(new CustomEvent('zhongheLiveEvent',{detail:" + detail + "}));", null);
        } catch (Exception ignored) {
        }
    }

    private void reply(Response callback, boolean success, String reason) {
        if (callback == null) return;
        try {
            JSONObject response = new JSONObject()
                .put("success", success)
                .put("phase", success && "JOINED".equals(reason) ? "JOINED" : bridgePhase(phase()))
                .put("active", session != null)
                .put("protocolVersion", 1)
                .put("artc", true)
                .put("immersiveRoom", presentation != null)
                .put("rtsViewer", viewer.available())
                .put("viewerProtocolVersion", 1)
                .put("viewerUnavailableReason", viewer.unavailableReason())
                .put("code", reason);
            JSONObject capabilities = new JSONObject();
            // Every capability flag is written both at the top level and inside "capabilities", so
            // readers of either shape see the same values.
            for (String name : new String[]{"backgroundMusic", "initialCapturePolicy", "cameraControl", "placeholderPublisher", "screenSubscription", "presentationContain", "mediaStateRevision", "preparationPreview", "nativeHealth", "backgroundAudioPublishing"}) {
                capabilities.put(name, true);
                response.put(name, true);
            }
            capabilities.put("minimalSdkReference", viewer.available());
            response.put("minimalSdkReference", viewer.available())
                .put("capabilities", capabilities);
            captureReceipt(response);
            callback.onCallBack(response.toString());
        } catch (Exception ignored) { }
    }

    /**
     * Codes without a MUSIC_ or INVALID_MUSIC_ prefix, other than UNTRUSTED_LIVE_ENTRY, are
     * reported as INVALID_MUSIC_REQUEST. A null code is also reported as INVALID_MUSIC_REQUEST.
     */
    private static String musicCode(String code){return code==null||(!code.startsWith("MUSIC_")&&!code.startsWith("INVALID_MUSIC_")&&!"UNTRUSTED_LIVE_ENTRY".equals(code))?"INVALID_MUSIC_REQUEST":code;}
    private void replyPresentation(Response callback, boolean success, String reason) {
        if (callback == null) return;
        try { callback.onCallBack(new JSONObject().put("success", success).put("protocolVersion", 1).put("immersiveRoom", presentation != null).put("code", reason).toString()); }
        catch (Exception ignored) { }
    }

    /**
     * Codes outside this fixed list are collapsed to INVALID_REQUEST, and listed codes pass
     * through unchanged.
     */
    private static String known(String code){return !Arrays.asList("UNTRUSTED_LIVE_ENTRY","INVALID_REQUEST","UNSUPPORTED_PROTOCOL","UNKNOWN_ACTION","LIVE_BUSY","MEDIA_RELEASING","MEDIA_RELEASE_FAILED","ORIGIN_MISMATCH","INVALID_MEDIA_SESSION","AUDIO_IN_USE","UNSUPPORTED_CAPTURE_PROTOCOL","INVALID_CAPTURE_POLICY","INVALID_PREPARATION","CAPTURE_NOT_ACTIVE","STALE_CONTROLLER_EPOCH","CAPTURE_STOP_FAILED","CAPTURE_REQUIRES_FOREGROUND","USE_CAPTURE_POLICY").contains(code)?"INVALID_REQUEST":code;}
    private void loadPlaceholder(JSONObject state) {
        if (!captureProtocol) return;
        JSONObject media = state.optJSONObject("mediaState");
        String canvas = media == null ? "PORTRAIT" : media.optString("canvas", "PORTRAIT");
        if (!"PORTRAIT".equals(canvas) && !"LANDSCAPE".equals(canvas)) return;
        JSONObject definition = state.optJSONObject("placeholder");
        String digest = definition == null ? "" : definition.optString("sha256");
        String url = definition == null ? "" : definition.optString("url");
        // An empty digest is allowed and means no image. Anything else must be exactly 64
        // lowercase hex characters, or the whole update is ignored.
        if (!digest.isEmpty() && !digest.matches("[a-f0-9]{64}")) return;
        // The key combines canvas and digest, for example "LANDSCAPE:<64 hex>". A change to either
        // one starts a new request version.
        String key = canvas + ":" + digest;
        boolean canvasChanged = !canvas.equals(placeholderCanvas);
        if (!key.equals(desiredPlaceholder)) {
            desiredPlaceholder = key;
            pendingPlaceholder = "";
            placeholderRequestVersion += 1L;
            // When the canvas changes or the image is removed, a blank frame is shown at the new
            // canvas size. That is 1920x1080 for landscape and 1080x1920 for portrait.
            if (canvasChanged || digest.isEmpty()) {
                placeholderAsset = "";
                placeholder.image(null, "LANDSCAPE".equals(canvas) ? 1920 : 1080, "LANDSCAPE".equals(canvas) ? 1080 : 1920);
            }
            placeholderCanvas = canvas;
        }
        // No download starts if there is no digest, the asset is already shown, the same key is
        // already in flight, the URL is not https, or the image executor has shut down.
        if (digest.isEmpty() || digest.equals(placeholderAsset) || key.equals(pendingPlaceholder) || !url.startsWith("https://") || images.isShutdown()) return;
        long owner = generation;
        String ownerSession = session;
        pendingPlaceholder = key;
        final long request = ++placeholderRequestVersion;
        final int width = "LANDSCAPE".equals(canvas) ? 1920 : 1080;
        final int height = "LANDSCAPE".equals(canvas) ? 1080 : 1920;
        // Downloads the image and only accepts it when its SHA-256 matches the requested digest.
        images.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are not followed, so only the exact https URL that was given is
                // fetched.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(5000);
                byte[] data;
                try (InputStream input = connection.getInputStream();
                     ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] chunk = new byte[8192];
                    int count;
                    while ((count = input.read(chunk)) >= 0) {
                        // The running total is checked before each write, so a body over 12 MiB
                        // (12 * 1024 * 1024 = 12,582,912 bytes) is rejected without ever being
                        // buffered in full.
                        if (output.size() + count > 12 * 1024 * 1024) throw new IllegalArgumentException();
                        output.write(chunk, 0, count);
                    }
                    data = output.toByteArray();
                } finally {
                    connection.disconnect();
                }
                StringBuilder actual = new StringBuilder();
                for (byte value : MessageDigest.getInstance("SHA-256").digest(data)) {
                    actual.append(String.format(Locale.ROOT, "%02x", value & 0xff));
                }
                // The lowercase hex SHA-256 must equal the requested digest exactly, or the bytes
                // are discarded.
                if (!digest.contentEquals(actual)) throw new IllegalArgumentException();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                // The first pass reads only the bounds. Images with more than 16,000,000 pixels
                // are rejected before the full decode; for example, 4000x4000 passes and 4001x4000
                // does not.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || (long) bounds.outWidth * bounds.outHeight > 16_000_000L) throw new IllegalArgumentException();
                bounds.inJustDecodeBounds = false;
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                if (image == null) throw new IllegalArgumentException();
                main.post(() -> {
                    try {
                        // The decoded image is applied only if the controller is still open and
                        // the session, policy generation, request version and desired key all
                        // match. A newer load or a stop makes an older download a no-op.
                        if (!closed && policy.current(owner) && Objects.equals(session, ownerSession) && request == placeholderRequestVersion && key.equals(desiredPlaceholder)) {
                            placeholder.image(image, width, height); placeholderAsset = digest; pendingPlaceholder = "";
                        }
                    } finally { image.recycle(); }
                });
            } catch (Exception ignored) {
                // On any download or decode failure the pending marker is cleared, but only for
                // the still-current request, so the same key can be requested again later.
                main.post(() -> { if (policy.current(owner) && request == placeholderRequestVersion && key.equals(desiredPlaceholder)) pendingPlaceholder = ""; });
            }
        });
    }

    private static JSONObject devicePost(String baseUrl, String sessionId, String gateToken, String status, JSONObject body) throws Exception { return devicePost(baseUrl, sessionId, gateToken, status, body, null); }
}
