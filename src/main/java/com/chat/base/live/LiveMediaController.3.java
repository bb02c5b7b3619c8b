package com.chat.base.live;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.alivc.rtc.AliRtcEngine;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

public final class LiveMediaController {
    public interface Response {
        void onCallBack(String value);
    }

    private final Activity activity;
    private final FrameLayout surface;
    final LiveMusicController music;
    final Handler main = new Handler(Looper.getMainLooper());
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    private final Set<String> hostAudioInterruptions = new HashSet<>();

    private AliRtcEngine engine;
    private View localView;
    private JSONObject grant;
    private Response startCallback;
    String session;
    private String channel = "";
    private long generation;
    private long mediaGeneration;
    boolean foreground = true;
    private boolean previewOnly;
    private boolean appliedMicrophone;
    private boolean appliedCamera;
    private boolean joined;
    private boolean appliedVideoPublishing;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    boolean captureProtocol;
    private boolean permissionNeedsForeground;
    boolean permissionPending;
    private long permissionOperation;
    boolean backgroundMediaActive;
    boolean resumeRequested;
    private long resumeOperation;
    boolean captureApplied;
    volatile long captureSourceVersion;
    private boolean cameraCaptured;
    private boolean switching;
    final LivePublishReadiness readiness = new LivePublishReadiness();
    private LivePublishDiagnostics diagnostics;

    private long healthAt;
    private long lastHealthSent;

    private long firstCaptureFps = -1L;
    private long firstEncodeFps = -1L;
    private long firstSendFps = -1L;
    long firstVideoBytes = -1L;
    long firstVideoStatsAt;
    long firstAudioBitrate = -1L;
    long firstAudioPackets = -1L;
    long firstAudioStatsAt;
    long audioEvidenceAt;
    long videoEvidenceAt;
    private int firstPreviewBound;
    private boolean closed;
    boolean microphoneCaptured;
    boolean audioPublishBanned;
    private boolean cameraDrainPending;
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    long audioConfirmationOperation = -1L;
    private long audioConfirmationDeadline;
    private long audioConfirmationSource;
    private long audioConfirmationMedia;
    private long audioConfirmationOwner;
    private long transientFocusOperation = -1L;
    private String preparationId = "";
    private String savedCameraIdentity = "";
    private AliRtcEngine.AliRtcCameraDirection savedCameraDirection;
    private boolean cameraSuspendedForBackground;

    private void controlCapture(JSONObject data, Response callback, boolean recover) throws Exception {
        transientFocusOperation = -1L;
        if (!captureProtocol || (session == null && !previewOnly)) {
            throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
        }
        captureVersion(data);
        boolean[] requested = captureValues(data.optJSONObject("capturePolicy"));
        long operation = integer(data, "operationGeneration");
        long mediaRevision = data.has("mediaStateRevision")
                ? integer(data, "mediaStateRevision") : capture.revision();
        long controller = data.has("controllerEpoch")
                ? integer(data, "controllerEpoch") : capture.epoch();
        if (controller != capture.epoch()) throw new IllegalStateException("STALE_CONTROLLER_EPOCH");
        // Recovery is refused while the host reports audio interruptions, because resuming would
        // contend with whoever holds the audio.
        if (recover && !hostAudioInterruptions.isEmpty()) {
            throw new IllegalStateException("AUDIO_IN_USE");
        }
        // Turning a source on needs the foreground, but keeping an already active source or
        // turning one off is allowed in the background.
        if (!foreground && ((requested[0] && !capture.microphone()) || (requested[1] && !capture.camera()))) {
            throw new IllegalStateException("CAPTURE_REQUIRES_FOREGROUND");
        }
        cancelCameraFacingCheck();
        if (diagnostics != null) {
            diagnostics.controlWindow();
        }
        // Bumping the source version before any engine call invalidates pending placeholder-drain
        // callbacks and audio confirmations tied to the old source.
        captureSourceVersion++;
        invalidateFirstStats();

        // Stopping music is skipped when the microphone is requested; the short-circuit means
        // music.stop only runs when audio capture is being turned off.
        boolean musicStopped = requested[0] || music.stop(engine);
        if (!musicStopped) {
            stop("CAPTURE_STOP_FAILED", true);
            throw new IllegalStateException("CAPTURE_STOP_FAILED");
        }
        // Sources not requested are stopped before capture.command is asked, so a rejected or
        // stale command still leaves them off; any failure tears the session down rather than
        // leaving capture half-stopped.
        if (!requested[0] && engine != null && microphoneCaptured) {
            int publish = audioCall(2, 1, 0, engine.publishLocalAudioStream(false));
            int stop = audioCall(2, 3, 0, engine.stopAudioCapture());
            microphoneCaptured = false;
            if (publish != 0 || stop != 0) {
                stop("CAPTURE_STOP_FAILED", true);
                throw new IllegalStateException("CAPTURE_STOP_FAILED");
            }
        }
        if (!requested[1] && engine != null && cameraCaptured) {
            rememberCameraDirection();
            int disabled = engine.enableLocalVideo(false);
            engine.stopPreview();
            cameraCaptured = false;
            if (disabled != 0) {
                stop("CAPTURE_STOP_FAILED", true);
                throw new IllegalStateException("CAPTURE_STOP_FAILED");
            }
        }

        // A changed operation number means the command was taken as a new capture operation, so
        // stats and audio evidence from the previous one must not count toward it.
        long beforeOperation = capture.operation();
        boolean accepted = capture.command(requested[0], requested[1], operation, mediaRevision, controller);
        if (capture.operation() != beforeOperation) {
            invalidateFirstStats();
            clearCaptureAudioEvidence();
        }
        // A rejected command still re-applies the current policy unless interrupted, so the engine
        // matches the state the controller kept rather than the partly stopped state above.
        if (!accepted) {
            if (!capture.interrupted()) applyCapture(false);
            reply(callback, false, "STALE_MEDIA_STATE");
            return;
        }
        if (recover) {
            if (!foreground || !capture.resume(System.currentTimeMillis())) {
                reply(callback, false, "RECOVERY_EXPIRED");
                return;
            }
            resumeRequested = true;
            resumeOperation = capture.operation();
        }
        if (capture.interrupted() && !recover) {
            reply(callback, true, "INTERRUPTED");
            return;
        }
        if (!foreground) {
            applyCapture(false);
            reply(callback, true, backgroundMediaActive ? "OK" : "INTERRUPTED");
            return;
        }
        requestCapturePermissions();
        reply(callback, true, permissionPending ? "PROCESSING" : "OK");
    }

    private void requestCapturePermissions() {
        if (!foreground) {
            permissionNeedsForeground = true;
            return;
        }
        List<String> missing = new ArrayList<>();
        if (capture.microphone()) missing.add(Manifest.permission.RECORD_AUDIO);
        if (capture.camera()) missing.add(Manifest.permission.CAMERA);
        missing.removeIf(permission -> activity.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
        if (!missing.isEmpty()) {
            // Only one permission request is in flight at a time; permissionOperation records
            // which capture operation it belongs to.
            if (!permissionPending) {
                permissionPending = true;
                permissionOperation = capture.operation();
                activity.requestPermissions(missing.toArray(new String[0]), 4317);
            }
            return;
        }
        // A session with a grant that has not joined a channel yet is initialized instead of
        // capturing directly.
        if (session != null && !joined && grant != null && channel.isEmpty()) {
            initialize();
        } else {
            applyCapture(resumeRequested);
            if (previewOnly) {
                reply(startCallback, true, "OK");
                startCallback = null;
            }
        }
    }

    private void applyCapture(boolean recoverProtocol) {
        if (engine == null || !captureProtocol) return;
        if (!authorized()) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
            return;
        }
        // In the background, capture continues only when background media is active and the
        // microphone service is ready for this session.
        boolean modeReady = foreground
                || (backgroundMediaActive && LiveMicrophoneService.ready(session));
        boolean active = modeReady && (!capture.interrupted() || recoverProtocol);
        boolean microphone = active && capture.microphone();
        // The camera is never active in the background, even if policy asks for it;
        // cameraSuspendedForBackground records that case.
        boolean camera = active && foreground && capture.camera();
        boolean videoPublishing = !previewOnly && active;
        // Before the first apply, both flags count as changed so the engine is driven to a known
        // state.
        boolean microphoneChanged = !captureApplied || microphone != appliedMicrophone;
        boolean cameraChanged = !captureApplied || camera != appliedCamera
                || videoPublishing != appliedVideoPublishing || cameraDrainPending;
        // Only a microphone that turns back on after a previous apply starts an audio confirmation
        // window.
        boolean recoveredMicrophone = captureApplied && !appliedMicrophone
                && microphone && microphoneChanged;
        if (cameraChanged) {
            captureSourceVersion++;
        }
        if (cameraChanged) {
            invalidateFirstStats();
            cancelCameraFacingCheck();
        }
        if (microphone && !previewOnly && foreground) {
            LiveMicrophoneService.start(activity.getApplicationContext(), session);
        }
        cameraSuspendedForBackground = !foreground && backgroundMediaActive && capture.camera();
        readiness.requirements(microphone, !previewOnly, camera);
        if (microphoneChanged || cameraChanged) clearCaptureAudioEvidence();
        if (microphoneChanged) clearAudioConfirmation();
        if (cameraChanged) {
            videoEvidenceAt = 0L;
            firstVideoBytes = firstSendFps = firstEncodeFps = firstCaptureFps = -1L;
            firstVideoStatsAt = 0L;
        }
        if (microphoneChanged || cameraChanged) {
            firstAudioPackets = firstAudioBitrate = -1L;
            firstAudioStatsAt = 0L;
        }
        lastHealthSent = 0L;

        int audioPublish = 0;
        int audioStop = 0;
        if (microphoneChanged) {
            audioPublish = audioCall(3, 1, !previewOnly && microphone ? 1 : 0,
                    engine.publishLocalAudioStream(!previewOnly && microphone));
            audioStop = microphone ? audioCall(3, 2, 1, engine.startAudioCapture())
                    : audioCall(3, 3, 0, engine.stopAudioCapture());
            // microphoneCaptured is true only if both the publish and the capture calls returned
            // 0.
            microphoneCaptured = microphone && audioPublish == 0 && audioStop == 0;
        }
        if (audioPublish != 0 || audioStop != 0) {
            stop("CAPTURE_FAILED", true);
            return;
        }

        captureApplied = true;
        appliedMicrophone = microphone;
        appliedCamera = camera;
        appliedVideoPublishing = videoPublishing;
        // The confirmation is tied to the current operation, owner generation, media generation
        // and source version; audioConfirmationCurrent rejects it once any of these change or 5000
        // ms pass.
        if (recoveredMicrophone && !previewOnly && !audioPublishBanned
                && microphoneCaptured && audioPermission()) {
            audioConfirmationOperation = capture.operation();
            audioConfirmationOwner = generation;
            audioConfirmationMedia = mediaGeneration;
            audioConfirmationSource = captureSourceVersion;
            audioConfirmationDeadline = SystemClock.elapsedRealtime() + 5000L;
            readiness.audioConfirmation(true);
        }

        if (!cameraChanged) {
            finishCapture(microphone, camera);
            return;
        }

        if (!camera) {
            rememberCameraDirection();
            int disabled = engine.enableLocalVideo(false);
            engine.stopPreview();
            firstPreviewBound = 0;
            cameraCaptured = false;
            if (disabled != 0 || (!microphone && audioStop != 0)) {
                stop("CAPTURE_STOP_FAILED", true);
                return;
            }
            // With no camera while publishing actively, placeholder frames keep the video stream
            // alive; a placeholder failure is reported and treated as an interruption.
            if (previewOnly || !active) {
                placeholder.stop();
                engine.publishLocalVideoStream(false);
            } else {
                if (engine.publishLocalVideoStream(true) != 0) {
                    stop("CAPTURE_FAILED", true);
                    return;
                }
                if (!placeholder.active()) {
                    placeholder.start(engine, result -> {
                        if (result != 0) {
                            healthAt = System.currentTimeMillis();
                            emit("FAILED", "PLACEHOLDER_FRAME_FAILED");
                            interrupted("PLACEHOLDER_FRAME_FAILED");
                        }
                    });
                }
            }
            finishCapture(microphone, camera);
            return;
        }

        // cameraDrainPending also forces cameraChanged on the next applyCapture, so a pass that
        // runs while draining re-enters this branch instead of treating the camera as already
        // applied.
        if (placeholder.active() || cameraDrainPending) {
            // Open the camera only once the placeholder frames have fully drained.
            AliRtcEngine previousEngine = engine;
            cameraDrainPending = true;
            cameraCaptured = false;
            long expectedSourceVersion = captureSourceVersion;
            boolean expectedMicrophone = microphone;
            // The drain callback runs later on the main thread, so it re-checks that the engine
            // and capture source version are unchanged and that capture is still wanted in the
            // foreground; any newer applyCapture bumps captureSourceVersion and makes this
            // callback a no-op.
            placeholder.afterStop(() -> main.post(() -> {
                // The pending flag is cleared only by the callback that matches the current engine
                // and source version, so an outdated callback cannot cancel a newer drain.
                if (this.engine == previousEngine
                        && captureSourceVersion == expectedSourceVersion) {
                    cameraDrainPending = false;
                }
                if (this.engine != previousEngine
                        || captureSourceVersion != expectedSourceVersion || closed
                        || !foreground || !capture.camera()
                        || (capture.interrupted() && !resumeRequested)) {
                    return;
                }
                if (!authorized() || activity.checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    stop("PERMISSION_DENIED", true);
                    return;
                }
                openInternalCamera();
                finishCapture(expectedMicrophone, true);
            }));
            return;
        }

        placeholder.stop();
        openInternalCamera();
        finishCapture(microphone, camera);
    }

    final boolean audioPermission() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void clearCaptureAudioEvidence() {
        audioEvidenceAt = 0L;
        readiness.resetAudioSamples();
    }

    final void clearAudioConfirmation() {
        audioConfirmationOperation = -1L;
        audioConfirmationDeadline = 0L;
        audioConfirmationSource = audioConfirmationMedia = audioConfirmationOwner = 0L;
        readiness.audioConfirmation(false);
    }

    /**
     * Every condition must hold for the confirmation to count; any change of ownership, source,
     * permission or capture state makes it stale without clearing it here.
     */
    final boolean audioConfirmationCurrent() {
        return audioConfirmationDeadline > SystemClock.elapsedRealtime()
                && audioConfirmationOwner == generation
                && audioConfirmationMedia == mediaGeneration
                && audioConfirmationSource == captureSourceVersion
                && policy.current(audioConfirmationOwner)
                && !closed && engine != null && authorized()
                && captureApplied && appliedMicrophone && capture.microphone()
                && microphoneCaptured && !capture.interrupted() && !permissionPending
                && audioPermission() && !audioPublishBanned;
    }

    /**
     * Carries a still-valid confirmation over to the new operation number; a stale one is cleared
     * instead.
     */
    private void migrateAudioConfirmation(long operation) {
        if (audioConfirmationOperation != operation) return;
        if (!audioConfirmationCurrent()) {
            clearAudioConfirmation();
            return;
        }
        audioConfirmationOperation = capture.operation();
    }

    private void openInternalCamera() {
        try {
            engine.setExternalVideoSource(false, false,
                    AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera,
                    AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill);
            // The direction is read before restoring it so the facing check compares against what
            // was requested.
            facingRecord(6, rememberedCameraDirection(), null, 0, 0);
        } catch (RuntimeException error) {
            facingRecord(6, null, null, -1, 0);
            stop("CAPTURE_FAILED", true);
            return;
        }
        AliRtcEngine.AliRtcCameraDirection direction = rememberedCameraDirection();
        if (restoreCameraDirection() != 0) {
            stop("CAPTURE_FAILED", true);
            return;
        }
        if (engine.enableLocalVideo(true) != 0) {
            stop("CAPTURE_FAILED", true);
            return;
        }
        // Camera rendering needs a TextureView, so any other existing view is replaced.
        if (localView == null || !(localView instanceof TextureView)) {
            if (localView != null) surface.removeView(localView);
            localView = engine.createRenderTextureView(activity);
            surface.addView(localView);
        }
        int viewConfig = engine.setLocalViewConfig(canvas(localView),
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        int videoCapture = engine.enableVideoCapture(true);
        int publish = engine.publishLocalVideoStream(!previewOnly);
        int preview = engine.startPreview();
        // cameraCaptured requires capture, publish and preview to all return 0; the facing check
        // is scheduled only then.
        cameraCaptured = videoCapture == 0 && publish == 0 && preview == 0;
        if (preview == 0 && diagnostics != null) diagnostics.videoStage(1);
        observeFirstView(viewConfig, preview);
        if (viewConfig != 0) firstCritical(8, viewConfig);
        if (cameraCaptured) scheduleCameraFacingCheck(direction);
    }

    private boolean cameraPermission() {
        return activity.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Remembered directions are keyed by session and generation, or by preparation id for preview;
     * an empty identity disables remembering.
     */
    private String cameraIdentity() {
        if (session != null) return session + ":" + generation;
        return previewOnly && !preparationId.isEmpty() ? "preview:" + preparationId : "";
    }

    private void rememberCameraDirection() {
        String identity = cameraIdentity();
        // The first failing condition decides the reason code recorded; 0 means the current
        // direction may be read and saved.
        int reason = identity.isEmpty() ? 1 : engine == null ? 2 : closed ? 3 : switching ? 4
                : !foreground ? 5 : !authorized() ? 6 : !cameraPermission() ? 7
                : !cameraCaptured ? 8 : placeholder.active() ? 9
                : session != null && !policy.current(generation) ? 10 : 0;
        if (reason != 0) {
            facingRecord(1, savedCameraDirection, null, 0, reason);
            return;
        }
        AliRtcEngine.AliRtcCameraDirection direction = engine.getCurrentCameraDirection();
        facingRecord(1, savedCameraDirection, direction, 0,
                validCameraDirection(direction) ? 0 : 11);
        if (validCameraDirection(direction)) {
            savedCameraDirection = direction;
            savedCameraIdentity = identity;
        }
    }

    private AliRtcEngine.AliRtcCameraDirection rememberedCameraDirection() {
        // A direction saved under another identity is dropped so one session's camera facing never
        // carries over to another.
        if (!savedCameraIdentity.equals(cameraIdentity())) {
            savedCameraDirection = null;
            savedCameraIdentity = "";
        }
        return savedCameraDirection;
    }

    private int restoreCameraDirection() {
        AliRtcEngine.AliRtcCameraDirection direction = rememberedCameraDirection();
        // No remembered direction means nothing to restore, which counts as success.
        if (direction == null) return 0;
        // Restoring with a remembered direction under any of these conditions is reported as
        // failure, which stops capture in openInternalCamera.
        if (engine == null || closed || switching || !foreground
                || !authorized() || !cameraPermission()
                || (session != null && !policy.current(generation))) {
            return -1;
        }
        AliRtcEngine.AliEngineCameraCapturerConfiguration configuration =
                new AliRtcEngine.AliEngineCameraCapturerConfiguration();
        configuration.preference = AliRtcEngine.AliRtcCaptureOutputPreference
                .ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE;
        configuration.fps = 25;
        configuration.cameraDirection = direction;
        int configured = engine.setCameraCapturerConfiguration(configuration);
        facingRecord(2, direction, null, configured, 0);
        return configured;
    }

    private static boolean validCameraDirection(AliRtcEngine.AliRtcCameraDirection direction) {
        return direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_REAR
                || direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT;
    }

    private static int cameraDirectionNumber(AliRtcEngine.AliRtcCameraDirection direction) {
        return direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_REAR ? 1
                : direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT ? 2 : 0;
    }
}
