package com.chat.base.live;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alivc.rtc.AliRtcEngine;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

public final class LiveMediaController {
    private static final LiveRtcLifecycle RTC = newRtcLifecycle();

    private static LiveRtcLifecycle newRtcLifecycle() {
        ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "live-rtc-release");
            thread.setDaemon(true);
            return thread;
        });
        return new LiveRtcLifecycle(executor);
    }

    private static final int AUDIO_FLAG_CALL = 8;
    private static final int AUDIO_FLAG_RINGING = 0x10;

    private final Activity activity;
    private final WebView web;
    final Handler main = new Handler(Looper.getMainLooper());
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    private final LiveViewerController viewer;
    private final BooleanSupplier trusted;
    private final boolean debug;
    private final Set<String> hostAudioInterruptions = new HashSet<>();
    private final Presentation presentation;
    private LiveRtcLifecycle.Ticket rtcTicket;
    private AliRtcEngine engine;
    String session;
    private String nativeToken, origin, preparationId = "";
    private long generation;
    private boolean joined, muted, switching, previewOnly;
    boolean resumeRequested;
    private long resumeOperation;
    private boolean previewOwnsAudioDuringStart;
    private boolean closed;
    boolean microphoneCaptured;
    private boolean cameraCaptured;
    boolean foreground = true;
    boolean captureProtocol;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    private long transientFocusOperation = -1;
    private Response startCallback;
    final LiveMusicController music;
    private LivePublishDiagnostics diagnostics;
    private boolean captureDiagnosticsRequested;
    private String deviceId = "";
    private String deviceToken = "";
    boolean audioPublishBanned;
    private long musicScopeVersion;


    public interface Response { void onCallBack(String value); }
    public interface Presentation { void apply(boolean immersive); }

    public void request(String message, Response callback) {
        // All state here is touched only on the main thread; calls from other threads are
        // re-posted rather than handled in place.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(() -> request(message, callback));
            return;
        }
        String action = "";
        boolean screenAction = false;
        String watchViewerId = null;
        try {
            // Messages over 16384 characters are rejected before JSON parsing, so an oversized
            // payload never reaches the parser.
            if (message == null || message.length() > 16384) throw new IllegalArgumentException("INVALID_REQUEST");
            JSONObject json = new JSONObject(message);
            action = json.optString("action");
            screenAction = "presentation".equals(action);
            // The viewer id is captured before any validation can throw, so the catch block can
            // address a watch failure to the right viewer.
            if (action.startsWith("watch")) {
                watchViewerId = LiveViewerPolicy.validId(json.optString("viewerId")) ? json.optString("viewerId") : null;
            }
            // While backgrounded, only capturePolicy, mediaStateAck and status are accepted; every
            // other action fails as untrusted. A closed controller or a failing trust check
            // rejects everything.
            if (closed || !foreground && !"capturePolicy".equals(action) && !"mediaStateAck".equals(action) && !"status".equals(action)
                    || !trusted.getAsBoolean()) throw new IllegalStateException("UNTRUSTED_LIVE_ENTRY");
            if (json.optInt("protocolVersion") != 1) throw new IllegalArgumentException("UNSUPPORTED_PROTOCOL");
            if ("capabilities".equals(action)) {
                if (Boolean.TRUE.equals(json.opt("viewerRetryInitialization"))
                        && session == null && !previewOnly && "IDLE".equals(RTC.idleState())) {
                    viewer.retryInitialization();
                }
                reply(callback, true, "READY");
                return;
            }
            if ("music".equals(action)) {
                // A music request must match the current scope: the live session id (and
                // controller epoch under the capture protocol), or, with no session, an empty
                // session id plus a well-formed preparation id that matches the active preview
                // when one exists.
                boolean sameScope = session != null
                        ? session.equals(json.optString("sessionId"))
                        && (!captureProtocol || integer(json, "controllerEpoch") == capture.epoch())
                        : json.optString("sessionId").isEmpty() && json.optString("preparationId").matches("[A-Za-z0-9_-]{1,80}")
                            && (!previewOnly || preparationId.equals(json.optString("preparationId")));
                if (!sameScope) throw new IllegalStateException("STALE_MUSIC_SCOPE");
                // Music may publish only when the session is joined, authorized, not switching or
                // muted, has no host audio interruption and, under the capture protocol, the
                // microphone is both allowed and actually captured, not interrupted and not
                // banned.
                boolean publishing = session != null && joined && engine != null
                        && authorized() && !switching && !muted && hostAudioInterruptions.isEmpty()
                        && (!captureProtocol || capture.microphone() && microphoneCaptured && !capture.interrupted()
                            && !audioPublishBanned);
                // These values are frozen now so the callback passed to music can later tell
                // whether the scope changed while the request was pending; bumping
                // musicScopeVersion or changing session or epoch makes it false.
                long scopeVersion = musicScopeVersion;
                long scopeEpoch = capture.epoch();
                String scopeSession = session;
                try {
                    music.request(json, callback, engine, publishing, () -> scopeVersion == musicScopeVersion
                            && Objects.equals(scopeSession, session)
                            && (scopeSession == null || scopeEpoch == capture.epoch()));
                } catch (Exception musicFailure) {
                    reply(callback, false, musicCode(musicFailure.getMessage()));
                }
                return;
            }
            if (screenAction) {
                if (presentation == null) throw new IllegalArgumentException("UNKNOWN_ACTION");
                presentation.apply(LivePresentationPolicy.request(json.opt("immersive"), web.getUrl()));
                replyPresentation(callback, true, "OK");
                return;
            }
            if (action.startsWith("watch")) {
                viewer.request(json, callback, session != null);
                return;
            }
            if ("stop".equals(action)) {
                stop("USER_STOP", true);
                reply(callback, true, "STOPPED");
                return;
            }
            if ("status".equals(action)) {
                reply(callback, true, session == null ? RTC.idleState() : phase());
                return;
            }
            if ("layout".equals(action)) {
                layout(json.optJSONObject("frame"));
                reply(callback, true, "OK");
                return;
            }
            if ("stopPreview".equals(action)) {
                if (previewOnly) stop("PREVIEW_STOPPED", false);
                reply(callback, true, "OK");
                return;
            }
            if ("mediaStateAck".equals(action)) {
                acknowledgeMedia(json, callback);
                return;
            }
            if ("capturePolicy".equals(action) || "resumeCapture".equals(action)) {
                controlCapture(json, callback, "resumeCapture".equals(action));
                return;
            }
            if ("preparePreview".equals(action)) {
                preparePreview(json, callback);
                return;
            }
            if ("mute".equals(action) && engine != null) {
                if (captureProtocol) throw new IllegalArgumentException("USE_CAPTURE_POLICY");
                muted = json.optBoolean("muted");
                if (muted && !music.stop(engine)) {
                    stop("CAPTURE_STOP_FAILED", true);
                    reply(callback, false, "CAPTURE_STOP_FAILED");
                    return;
                }
                engine.muteLocalMic(muted, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
                reply(callback, true, "OK");
                return;
            } else if ("switchCamera".equals(action) && engine != null) {
                if (captureProtocol && (!cameraCaptured || placeholder.active() || !cameraPermission()
                        || !authorized())) {
                    throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
                }
                cancelCameraFacingCheck();
                int result = engine.switchCamera();
                rememberCameraDirection();
                if (result == 0) scheduleCameraFacingCheck(null);
                reply(callback, result == 0, result != 0 ? "CAPTURE_FAILED" : "OK");
                return;
            } else if ("start".equals(action) || "join".equals(action)) {
                // Only one publishing session may exist at a time.
                if (session != null) throw new IllegalStateException("LIVE_BUSY");
                String requestedOrigin = json.optString("apiOrigin");
                if (!LiveSessionPolicy.sameOrigin(web.getUrl(), requestedOrigin, debug)) {
                    throw new IllegalArgumentException("ORIGIN_MISMATCH");
                }
                JSONObject credential = json.optJSONObject("ticket");
                if (credential == null) credential = json.optJSONObject("mediaDevice");
                // deviceToken takes precedence over nativeToken; both fall back to empty, which
                // then fails the 43-character token check.
                String token = credential == null ? "" : credential.optString("deviceToken",
                        credential.optString("nativeToken"));
                String validSession = json.optString("sessionId");
                if (!token.matches("[A-Za-z0-9_-]{43}") || !validSession.matches("[a-fA-F0-9-]{36}")) {
                    throw new IllegalArgumentException("INVALID_MEDIA_SESSION");
                }
                viewer.stop("PUBLISHER_START");
                // An existing preview can hand its engine and ticket to the session only if its
                // microphone is both allowed by policy and actually captured.
                boolean reuseMedia = previewOnly && engine != null && rtcTicket != null
                        && microphoneCaptured && capture.microphone();
                JSONObject initialCapture = json.optJSONObject("initialCapturePolicy");
                captureProtocol = initialCapture != null;
                // A device id is only meaningful with the capture protocol; supplying one without
                // initialCapturePolicy is rejected.
                if (!credential.optString("deviceId").isEmpty() && !captureProtocol) {
                    throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
                }
                if (captureProtocol) {
                    captureVersion(json);
                    if (!credential.optString("deviceId").matches("[a-fA-F0-9-]{36}"))
                        throw new IllegalArgumentException("INVALID_MEDIA_SESSION");
                    boolean[] values = captureValues(initialCapture);
                    capture.begin(values[0], values[1], integer(json, "operationGeneration"),
                            integer(credential, "revision"), integer(credential, "controllerEpoch"));
                }
                // Audio contention blocks a start unless the capture protocol is in use with the
                // microphone disabled. A reused preview tolerates its own communication mode.
                if (audioBusy(reuseMedia) && (!captureProtocol || capture.microphone())) {
                    throw new IllegalStateException("AUDIO_IN_USE");
                }
                // A ticket held by a reused preview is kept; a fresh one is acquired only when
                // none is held.
                if (rtcTicket == null) rtcTicket = RTC.acquire();
                previewOwnsAudioDuringStart = reuseMedia;
                // Bumping the scope version invalidates any music callback issued for the previous
                // preview or session.
                musicScopeVersion++;
                music.invalidate();
                previewOnly = false;
                deviceId = credential.optString("deviceId");
                deviceToken = deviceId.isEmpty() ? "" : token;
                origin = LiveSessionPolicy.origin(requestedOrigin, debug);
                session = validSession;
                nativeToken = token;
                generation = policy.begin(session);
                invalidateFirstStats();
                startCallback = callback;
                captureDiagnosticsRequested = Boolean.TRUE.equals(json.opt("captureDiagnostics"));
                diagnostics = null;
                layout(json.optJSONObject("frame"));
                refresh(true);
                return;
            } else {
                throw new IllegalArgumentException("UNKNOWN_ACTION");
            }
        } catch (Exception exception) {
            // Errors are answered on the channel matching the request: presentation, the specific
            // watch viewer, or the generic reply.
            if (screenAction) replyPresentation(callback, false, known(exception.getMessage()));
            else if (watchViewerId != null)
                LiveViewerController.reply(callback, watchViewerId, false,
                        known(exception.getMessage()), "STOPPED");
            else reply(callback, false, known(exception.getMessage()));
        }
    }

    private boolean audioBusy() {
        return audioBusy(false);
    }

    private boolean audioBusy(boolean preparedPreview) {
        if (!hostAudioInterruptions.isEmpty() || LiveCallRinging.isActive()) {
            // Example: ringing during a prepared preview reports cause 0x10 | 8 = 0x18.
            firstCritical(9, AUDIO_FLAG_RINGING | (preparedPreview ? AUDIO_FLAG_CALL : 0));
            return true;
        }
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return false;
        int mode = manager.getMode();
        // A prepared preview already owns the communication mode, so only that case is not treated as busy.
        boolean busy = mode != AudioManager.MODE_NORMAL
                && !(preparedPreview && mode == AudioManager.MODE_IN_COMMUNICATION);
        if (busy) {
            // Modes outside 0..4 are folded into cause 5 so the reported code stays in a fixed
            // range.
            int cause = mode < 0 || mode > 4 ? 5 : mode;
            firstCritical(9, cause | (preparedPreview ? AUDIO_FLAG_CALL : 0));
        }
        return busy;
    }

    private static boolean[] captureValues(JSONObject initial) {
        // Both flags must be real JSON booleans; strings or numbers are rejected instead of being
        // coerced.
        if (initial == null || !(initial.opt("microphoneEnabled") instanceof Boolean)
                || !(initial.opt("cameraEnabled") instanceof Boolean)) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        return new boolean[]{initial.optBoolean("microphoneEnabled"), initial.optBoolean("cameraEnabled")};
    }

    private static void captureVersion(JSONObject message) {
        if (integer(message, "captureProtocolVersion") != 1) throw new IllegalArgumentException("UNSUPPORTED_CAPTURE_PROTOCOL");
    }

    private static long integer(JSONObject object, String field) {
        Object value = object.opt(field);
        if (!(value instanceof Number)) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        Number number = (Number) value;
        double numeric = number.doubleValue();
        // Accepts only non-negative whole numbers up to 2^53 - 1, the largest integer a JavaScript
        // number represents exactly, so values round-trip with the web side. Example: 3.0 passes,
        // 3.5 and -1 fail.
        if (!Double.isFinite(numeric) || numeric < 0 || numeric > 9_007_199_254_740_991d
                || Math.floor(numeric) != numeric) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        return number.longValue();
    }

    private void acknowledgeMedia(JSONObject data, Response callback) {
        if (!captureProtocol || session == null && !previewOnly) {
            throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
        }
        captureVersion(data);
        long previousOperation = capture.operation();
        boolean accepted = capture.acknowledge(integer(data, "operationGeneration"),
                integer(data, "mediaStateRevision"), integer(data, "controllerEpoch"));
        // When the acknowledgement moves the operation forward, per-operation state (first stats,
        // audio confirmation, capture audio evidence, camera facing check, transient focus) is
        // carried to or reset for the new operation.
        if (accepted && capture.operation() != previousOperation) {
            invalidateFirstStats();
            migrateAudioConfirmation(previousOperation);
            clearCaptureAudioEvidence();
            rearmCameraFacingCheck(previousOperation);
            if (transientFocusOperation == previousOperation) {
                transientFocusOperation = capture.operation();
            }
            if (negativeCurrent(generation, capture.operation(), capture.deadline()))
                observeHealth("INTERRUPTED");
        }
        // A pending resume tied to the old operation follows it to the new one so it is not
        // dropped as stale.
        if (accepted && resumeRequested && resumeOperation == previousOperation) {
            resumeOperation = capture.operation();
        }
        reply(callback, accepted, accepted ? "OK" : "STALE_MEDIA_STATE");
    }

    private void preparePreview(JSONObject json, Response callback) throws Exception {
        // A preview can be prepared only when neither a session nor another preview is active.
        if (session != null || previewOnly) throw new IllegalStateException("LIVE_BUSY");
        String requested = json.optString("preparationId");
        if (!requested.matches("[A-Za-z0-9_-]{1,80}")) throw new IllegalArgumentException("INVALID_PREPARATION");
        captureVersion(json);
        long operation = integer(json, "operationGeneration");
        boolean[] values = captureValues(json.optJSONObject("initialCapturePolicy"));
        // The audio check only applies when the preview wants the microphone.
        if (values[0] && audioBusy()) throw new IllegalStateException("AUDIO_IN_USE");
        musicScopeVersion++;
        music.invalidate();
        viewer.stop("PREPARATION_START");
        rtcTicket = RTC.acquire();
        preparationId = requested;
        previewOnly = true;
        captureProtocol = true;
        capture.begin(values[0], values[1], operation, 0, 0);
        layout(json.optJSONObject("frame"));
        beginFirstFailure();
        engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        // The preview starts with nothing published, local video off and audio capture stopped;
        // capture is enabled later once permissions are granted.
        audioCall(1, 1, 0, engine.publishLocalAudioStream(false));
        engine.publishLocalVideoStream(false);
        engine.enableLocalVideo(false);
        audioCall(1, 3, 0, engine.stopAudioCapture());
        startCallback = callback;
        requestCapturePermissions();
    }

}
