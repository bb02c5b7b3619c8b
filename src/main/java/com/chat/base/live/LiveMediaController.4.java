package com.chat.base.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.alivc.rtc.AliRtcEngine;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

public final class LiveMediaController {
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps refresh and observe requests in submission order.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    boolean foreground = true;

    private static final class MediaFailure extends Exception {
        final String code;
        MediaFailure(String code) { this.code = code; }
    }

    private AliRtcEngine engine;
    private final FrameLayout surface;
    private final BooleanSupplier trusted;
    final LivePublishReadiness readiness = new LivePublishReadiness();
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    final LiveMusicController music;
    private String origin;
    private JSONObject grant;
    String session;
    private String preparationId = "";
    private String nativeToken;
    private long expiresAt;
    private long generation;
    private boolean closed;
    private boolean polling;
    private boolean previewOnly;
    boolean captureProtocol;
    boolean permissionPending;
    boolean captureApplied;
    boolean microphoneCaptured;
    private boolean cameraCaptured;
    boolean resumeRequested;
    private long resumeOperation;
    private boolean cameraSuspendedForBackground;
    boolean backgroundMediaActive;
    private long mediaGeneration;
    volatile long captureSourceVersion;
    private Runnable cameraFacingPending;
    private long cameraFacingSerial;
    private String savedCameraIdentity = "";
    private View localView;
    private long healthAt;
    private LivePublishDiagnostics diagnostics;
    private String deviceId = "";
    private String deviceToken = "";
    private LivePublisherFirstFailure firstFailure;
    private long firstRefreshCount;
    private long firstObserveCount;
    private int firstPreviewBound;
    private String interruptionReason = "UNKNOWN";
    private long transientFocusOperation = -1L;

    /**
     * Snapshots the engine, camera identity, owner generation, media generation and capture source
     * version at construction, so a later check can tell whether any of them changed. It gives up
     * after 2000 ms or 8 attempts, whichever comes first.
     */
    private final class CameraFacingAttempt {
        final AliRtcEngine.AliRtcCameraDirection requested;
        final AliRtcEngine target = engine;
        final String identity = cameraIdentity();
        final long owner = generation;
        final long media = mediaGeneration;
        final long source = captureSourceVersion;
        final long deadline = SystemClock.elapsedRealtime() + 2000L;
        int attempts;
        boolean corrected;

        CameraFacingAttempt(AliRtcEngine.AliRtcCameraDirection requested) {
            this.requested = requested;
        }

        boolean withinDeadline() {
            return SystemClock.elapsedRealtime() < deadline
                    && attempts < 8;
        }
    }

    private void facingRecord(
            int phase,
            AliRtcEngine.AliRtcCameraDirection direction,
            AliRtcEngine.AliRtcCameraDirection effective,
            int result,
            int reason
    ) {
        if (diagnostics != null) diagnostics.record(
                LivePublishDiagnostics.Event.CAMERA_FACING,
                phase,
                capture.operation(),
                mediaGeneration,
                captureSourceVersion,
                cameraDirectionNumber(direction),
                cameraDirectionNumber(effective),
                !savedCameraIdentity.isEmpty()
                        && savedCameraIdentity.equals(cameraIdentity()) ? 1L : 0L,
                result,
                reason);
    }

    private void cancelCameraFacingCheck() {
        // Bumping the serial makes any check already running see it is outdated, even when it was
        // not the posted runnable removed below.
        cameraFacingSerial += 1;
        if (cameraFacingPending != null) main.removeCallbacks(cameraFacingPending);
        cameraFacingPending = null;
    }

    private void scheduleCameraFacingCheck(AliRtcEngine.AliRtcCameraDirection direction) {
        cancelCameraFacingCheck();
        cameraFacingPending = new CameraFacingCheck(
                new CameraFacingAttempt(direction), capture.operation());
        main.postDelayed(cameraFacingPending, 250L);
    }

    /**
     * Only a pending check for the operation being replaced is carried forward, and only while its
     * context is current and within its deadline. The same attempt object is reused, so the 2000
     * ms deadline and the 8-attempt budget keep counting instead of restarting.
     */
    private void rearmCameraFacingCheck(long operation) {
        if (!(cameraFacingPending instanceof CameraFacingCheck)) return;
        CameraFacingCheck pending = (CameraFacingCheck) cameraFacingPending;
        if (pending.operation != operation || !pending.contextCurrent()
                || !pending.attempt.withinDeadline()) return;
        CameraFacingAttempt attempt = pending.attempt;
        cancelCameraFacingCheck();
        cameraFacingPending = new CameraFacingCheck(attempt, capture.operation());
        main.postDelayed(cameraFacingPending, 250L);
    }

    private void finishCapture(boolean audio, boolean video) {
        if (engine == null) return;
        // The placeholder label is created once and reused, and is hidden rather than removed when
        // video is off.
        if (localView == null) {
            localView = label("摄像头已关闭");
            surface.addView(localView);
        }
        localView.setVisibility(video ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
        position();
        healthAt = System.currentTimeMillis();
        // A device that was requested but not actually captured fails the whole capture and stops
        // the session.
        if ((audio && !microphoneCaptured) || (video && !cameraCaptured)) {
            emit("FAILED", "CAPTURE_FAILED"); observeHealth("FAILED"); stop("CAPTURE_FAILED", true);
        } else if (previewOnly) {
            emit("PREVIEW", "OK");
        }
    }
    /**
     * An interruption takes priority over the user's off switch, then preview, then the capture
     * result. The camera is also reported as interrupted while it is suspended for the background.
     */
    private JSONObject captureState() throws Exception {
        boolean publishing = "PUBLISHING".equals(phase());
        return new JSONObject()
                .put("microphone", capture.interrupted() ? "INTERRUPTED" :
                        !capture.microphone() ? "OFF_BY_USER" :
                                previewOnly ? "PREVIEW" :
                                        microphoneCaptured ? publishing ? "PUBLISHING" : "STARTING" : "FAILED")
                .put("camera", capture.interrupted() || cameraSuspendedForBackground ? "INTERRUPTED" :
                        !capture.camera() ? "OFF_BY_USER" :
                                previewOnly ? "PREVIEW" :
                                        cameraCaptured ? publishing ? "PUBLISHING" : "STARTING" : "FAILED")
                .put("placeholder", placeholder.active() ? publishing ? "PUBLISHING" : "STARTING" : "OFF_BY_USER");
    }
    private JSONObject captureReceipt(JSONObject body) throws Exception {
        if (session != null) body.put("sessionId", session);
        return body
                .put("captureProtocolVersion", 1)
                .put("operationGeneration", capture.operation())
                .put("mediaStateRevision", capture.revision())
                .put("controllerEpoch", capture.epoch())
                .put("preparationId", preparationId)
                .put("captureState", captureState())
                .put("nativeHealthGeneration", capture.health())
                .put("nativeHealthAt", healthAt)
                .put("interruptedAt", capture.interruptedAt())
                .put("recoveryDeadline", capture.deadline())
                .put("appForeground", foreground)
                .put("cameraSuspendedForBackground", cameraSuspendedForBackground)
                .put("backgroundAudioPublishingReady", LiveMicrophoneService.ready(session));
    }
    private void observeHealth(String health) {
        // Health is only reported with device credentials, an active session and an executor that
        // has not been shut down. Otherwise the call does nothing.
        if (deviceId.isEmpty() || deviceToken.isEmpty() || session == null || network.isShutdown()) return;
        try {
            boolean publishing = "PUBLISHING".equals(health);
            boolean ready = publishing && "PUBLISHING".equals(readiness.phase());
            boolean requesting = resumeRequested;
            // Every value the background task needs is copied here on the main thread, because the
            // task runs on the network executor.
            long operation = capture.operation(), generation = this.generation;
            JSONObject body = new JSONObject()
                    .put("operationGeneration", operation)
                    .put("nativeHealthGeneration", capture.health())
                    .put("nativeHealthAt", System.currentTimeMillis()).put("state", health)
                    .put("resumeRequested", requesting)
                    .put("microphonePublishing", ready && microphoneCaptured)
                    .put("cameraPublishing", ready && cameraCaptured).put("screenPublishing", false)
                    .put("placeholderPublishing", ready && placeholder.active())
                    .put("appForeground", foreground)
                    .put("cameraSuspendedForBackground", cameraSuspendedForBackground)
                    .put("backgroundAudioPublishingReady", LiveMicrophoneService.ready(session))
                    .put("backgroundAudioPublishing", ready && !foreground && backgroundMediaActive
                            && microphoneCaptured && placeholder.active());
            if ("INTERRUPTED".equals(health)) body.put("interruptionReason", interruptionReason);
            String origin = this.origin, device = deviceId, nativeToken = deviceToken;
            long healthGeneration = capture.health();
            LivePublishDiagnostics recorder = diagnostics;
            LivePublisherFirstFailure firstStats = firstFailure;
            long[] tuple = firstTuple();
            long started = SystemClock.elapsedRealtime();
            firstObserveCount++;
            observeFirstHttp(firstStats, 2, 1,
                    0, 0, 0, tuple);
            network.execute(() -> {
                // Measured when the task starts, before the request is sent, so elapsed is the
                // time spent queued on the single network thread, not the round-trip time.
                long elapsed = Math.max(0, SystemClock.elapsedRealtime() - started);
                try {
                    if (recorder != null) recorder.record(
                            LivePublishDiagnostics.Event.CAPTURE_OBSERVE,
                            1L, operation, healthGeneration, 0L, 0L);
                    devicePost(origin, device, "observe", nativeToken, body, status -> {
                        observeFirstHttp(firstStats, 2, 2,
                                status, 0, elapsed, tuple);
                        if (recorder != null) recorder.record(
                                LivePublishDiagnostics.Event.CAPTURE_OBSERVE,
                                3L, operation, healthGeneration, status, 0L);
                    });
                    if (recorder != null) recorder.record(
                            LivePublishDiagnostics.Event.CAPTURE_OBSERVE,
                            2L, operation, healthGeneration, 0L, 0L);
                    // The resume request is cleared only if the generation and operation are still
                    // the ones it was sent for, which is checked back on the main thread.
                    if (requesting && ready) main.post(() -> {
                        if (policy.current(generation) && capture.resumeCurrent(operation)) {
                            resumeRequested = false;
                        }
                    });
                } catch (Exception e) {
                    // Failure phases for diagnostics: revoked session 1, invalid grant 3, stale
                    // generation 5, stale health 6, any other MediaFailure 2, and 4 for non-media
                    // exceptions such as I/O errors.
                    int phase = e instanceof MediaFailure
                            ? ("MEDIA_SESSION_REVOKED".equals(((MediaFailure) e).code) ? 1
                            : "INVALID_MEDIA_GRANT".equals(((MediaFailure) e).code) ? 3
                            : "MEDIA_GENERATION_STALE".equals(((MediaFailure) e).code) ? 5
                            : "MEDIA_HEALTH_STALE".equals(((MediaFailure) e).code) ? 6
                            : 2)
                            : 4;
                    observeFirstHttp(firstStats, 2, 3,
                            0, e instanceof MediaFailure
                            ? firstReason(((MediaFailure) e).code) : 99, elapsed, tuple);
                    if (recorder != null) recorder.record(
                            LivePublishDiagnostics.Event.CAPTURE_OBSERVE, 4L, operation, healthGeneration, 0L, phase);
                }
            });
        } catch (Exception ignored) { }
    }
    /**
     * Every condition must still hold for a negative INTERRUPTED health report to be current,
     * including an unexpired recovery deadline and, when expiresAt is set, an unexpired grant.
     */
    private boolean negativeCurrent(long owner, long operation, long deadline) {
        long now = System.currentTimeMillis();
        return policy.current(owner) && !closed && captureProtocol && session != null
                && trusted.getAsBoolean() && capture.interrupted() && !resumeRequested
                && !microphoneCaptured && !cameraCaptured && capture.resumeCurrent(operation)
                && capture.deadline() == deadline && deadline > now
                && (expiresAt <= 0 || now < expiresAt);
    }
    /**
     * Only APP_BACKGROUNDED maps to the APP_BACKGROUND cause. Every other reason is reported as
     * UNKNOWN.
     */
    private void interrupted(String reason) { interrupted(reason, false, "APP_BACKGROUNDED".equals(reason)
            ? "APP_BACKGROUND" : "UNKNOWN"); }

    private void interrupted(String reason, boolean transientFocus, String cause) {
        // If the music cannot be stopped, capture cannot be interrupted cleanly and the whole
        // session is stopped instead.
        if (!music.stop(engine)) {
            stop("CAPTURE_STOP_FAILED", true);
            return;
        }
        // Without the capture protocol there is no recovery window, so an interruption ends the
        // session.
        if (!captureProtocol || session == null) {
            stop(reason, true);
            return;
        }
        // A repeated interruption with no resume pending changes no capture state. It only
        // releases audio focus, unless the loss of focus is transient.
        if (capture.interrupted() && !resumeRequested) {
            if (!transientFocus) {
                transientFocusOperation = -1;
                if (engine != null) audioCall(4, 5, 0, engine.abandonAudioFocus());
            }
            return;
        }
        transientFocusOperation = -1;
        interruptionReason = cause;
        firstCritical(3, firstReason(reason));
        cancelCameraFacingCheck();
        rememberCameraDirection();
        long now = System.currentTimeMillis();
        capture.interrupt(now);
        resumeRequested = false;
        permissionPending = false;
        cameraSuspendedForBackground = false;
        backgroundMediaActive = false;
        // Incrementing the source version invalidates camera facing attempts and other work
        // captured against the previous capture source.
        captureSourceVersion++;
        invalidateFirstStats();
        captureApplied = false;
        firstPreviewBound = 0;
        clearAudioConfirmation();
        clearCaptureAudioEvidence();
        placeholder.stop();
        if (engine != null) {
            audioCall(4, 1, 0, engine.publishLocalAudioStream(false));
            audioCall(4, 3, 0, engine.stopAudioCapture());
            engine.enableLocalVideo(false);
            engine.stopPreview();
            engine.publishLocalVideoStream(false);
            if (!transientFocus) audioCall(4, 5, 0, engine.abandonAudioFocus());
        }
        microphoneCaptured = false;
        cameraCaptured = false;
        healthAt = now;
        // A transient focus loss records its operation, so focus can be matched later. The refresh
        // path moves this value forward when the operation advances.
        if (transientFocus) transientFocusOperation = capture.operation();
        emit("INTERRUPTED", reason);
        observeHealth("INTERRUPTED");
        long owner = generation, deadline = capture.deadline();
        // The recovery timer only stops the session if this same interruption is still active and
        // its deadline is unchanged. A newer interruption with a different deadline is left alone.
        // The delay is at least 1 ms.
        main.postDelayed(() -> {
            if (policy.current(owner) && capture.interrupted()
                    && capture.deadline() == deadline && System.currentTimeMillis() >= deadline)
                stop("RECOVERY_EXPIRED", true);
        }, Math.max(1, deadline - now));
    }
    final void refresh(boolean permissions) {
        // The polling flag keeps refreshes from overlapping. It is cleared only on the main thread
        // when the result arrives for the current generation.
        if (session == null || closed || polling) return;
        if (backgroundMediaActive && !LiveMicrophoneService.ready(session)) {
            interrupted("BACKGROUND_SERVICE_STOPPED");
            return;
        }
        if (!trusted.getAsBoolean()) { stop("ACCOUNT_OR_PAGE_CHANGED", true); return; }
        if (expiresAt > 0 && System.currentTimeMillis() >= expiresAt) {
            stop("MEDIA_AUTH_EXPIRED", true);
            return;
        }
        polling = true;
        long owner = generation;
        String origin = this.origin, token = nativeToken;
        LivePublisherFirstFailure firstStats = firstFailure;
        long[] tuple = firstTuple();
        long started = SystemClock.elapsedRealtime();
        firstRefreshCount++;
        observeFirstHttp(firstStats, 1, 1,
                0, 0, 0, tuple);
        network.execute(() -> {
            long elapsed = Math.max(0, SystemClock.elapsedRealtime() - started);
            JSONObject next = null; String fatal = null;
            try {
                next = deviceId.isEmpty()
                        ? post(origin, "refresh", token, status -> observeFirstHttp(
                        firstStats, 1, 2, status, 0, elapsed, tuple))
                        : devicePost(origin, deviceId, "refresh", deviceToken, new JSONObject(),
                        status -> observeFirstHttp(firstStats, 1, 2, status, 0, elapsed, tuple));
            } catch (MediaFailure e) {
                fatal = e.code;
                observeFirstHttp(firstStats, 1, 3,
                        0, firstReason(e.code), elapsed, tuple);
            } catch (Exception e) {
                fatal = "NETWORK_UNAVAILABLE";
                observeFirstHttp(firstStats, 1, 3,
                        0, 19, elapsed, tuple);
            }
            JSONObject response = next; String failure = fatal;
            main.post(() -> {
                // Results for an older generation are dropped without touching any state.
                if (!policy.current(owner)) return;
                polling = false;
                if (failure != null) {
                    // During the permission flow, on a revoked session, or once the grant has
                    // expired, the failure ends the session. Otherwise it reports RECONNECTING and
                    // polls again. If expiresAt is 0, the time check is always true, so any
                    // failure stops.
                    if (permissions || "MEDIA_SESSION_REVOKED".equals(failure)
                            || System.currentTimeMillis() >= expiresAt) stop(failure, true);
                    else { emit("RECONNECTING", failure); schedulePoll(); }
                    return;
                }
                try {
                    // Device-credential responses may omit mode, and it defaults to VIDEO before
                    // validation.
                    if (!deviceId.isEmpty() && !response.has("mode")) response.put("mode", "VIDEO");
                    validate(response); grant = response;
                    expiresAt = response.getLong("expiresAt");
                    boolean changed = false, healthChanged = false;
                    if (captureProtocol) {
                        // A controller epoch that differs from the local one makes the grant
                        // unusable. The exception lands in the catch below and stops with
                        // INVALID_MEDIA_GRANT.
                        if (integer(response, "controllerEpoch") != capture.epoch())
                            throw new IllegalArgumentException();
                        long previousHealth = capture.health();
                        long previousOperation = capture.operation();
                        capture.seedHealth(integer(response, "nativeHealthGeneration"));
                        capture.seedOperation(integer(response, "operationGeneration"));
                        long nextOperation = capture.operation();
                        if (nextOperation != previousOperation) invalidateFirstStats();
                        healthChanged = capture.health() != previousHealth
                                || nextOperation != previousOperation;
                        // A resume request pending against the old operation follows the seeded
                        // operation, so it is not treated as stale.
                        if (resumeRequested && resumeOperation == previousOperation)
                            resumeOperation = nextOperation;
                        JSONObject initial = response.optJSONObject("initialMedia");
                        if (initial == null) throw new IllegalArgumentException();
                        boolean[] initialValues = captureValues(initial);
                        // The grant can only turn capture off, never on. A device the user has
                        // turned off stays off even when initialMedia allows it.
                        boolean nextAudio = capture.microphone() && initialValues[0];
                        boolean nextVideo = capture.camera() && initialValues[1];
                        changed = nextAudio != capture.microphone()
                                || nextVideo != capture.camera();
                        // The operation advances by exactly one only when the grant changed the
                        // capture command. For example, operation 7 with the camera on and a grant
                        // that disallows video gives operation 8, camera off.
                        capture.command(nextAudio, nextVideo,
                                changed ? capture.operation() + 1 : capture.operation(),
                                integer(response, "revision"), capture.epoch());
                        // Anything keyed to the old operation is moved forward or invalidated
                        // here: first-failure stats, audio confirmation, capture audio evidence,
                        // the camera facing check and the transient-focus marker.
                        if (capture.operation() != previousOperation) {
                            invalidateFirstStats();
                            migrateAudioConfirmation(previousOperation);
                            clearCaptureAudioEvidence();
                            rearmCameraFacingCheck(previousOperation);
                            if (transientFocusOperation == previousOperation)
                                transientFocusOperation = capture.operation();
                        }
                        if (changed && engine != null) applyCapture(false);
                        if (healthChanged && negativeCurrent(owner, capture.operation(), capture.deadline()))
                            observeHealth("INTERRUPTED");
                    }
                    // The placeholder is loaded before the permission branch, so it is ready
                    // whichever path follows.
                    loadPlaceholder(response);
                    if (permissions) {
                        // The permission flow continues the session; no poll is scheduled here.
                        requestPermissions();
                        return;
                    }
                    apply(response);
                } catch (Exception e) {
                    // Any malformed or mismatched grant, including a missing initialMedia object,
                    // ends the session here.
                    stop("INVALID_MEDIA_GRANT", true);
                    return;
                }
                schedulePoll();
            });
        });
    }

}
