package com.chat.base.live;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveMediaController {
    private static final LiveRtcLifecycle RTC = new LiveRtcLifecycle(
            Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "live-rtc-release");
                thread.setDaemon(true);
                return thread;
            }));

    private final Activity activity;
    private final FrameLayout surface;
    private final BooleanSupplier trusted;
    final Handler main = new Handler(Looper.getMainLooper());
    final LivePublishReadiness readiness = new LivePublishReadiness();
    String session;
    private long generation;
    private long mediaGeneration;
    private long expiresAt;
    private JSONObject grant;
    private Response startCallback;
    private LivePublishDiagnostics diagnostics;
    private AliRtcEngine engine;
    private View localView;
    private boolean joined;
    private LiveRtcLifecycle.Ticket rtcTicket;
    private int firstDeviceType = -1;
    boolean foreground = true;
    private String emittedPhase = "CONNECTING";
    private boolean mediaVideo;
    private boolean connectionReady = true;
    private boolean connectionReconciled;
    private long connectionVersion;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    boolean captureProtocol;
    boolean microphoneCaptured;
    private boolean captureDiagnosticsRequested;
    volatile long captureSourceVersion;
    long audioEvidenceAt;
    boolean permissionPending;
    private boolean permissionNeedsForeground;
    private long permissionOperation;
    boolean resumeRequested;
    boolean captureApplied;
    boolean audioPublishBanned;
    private boolean previewOnly;
    private boolean previewOwnsAudioDuringStart;

    /**
     * Rejects simulated invites, grants that fail the session policy at the current time, modes
     * other than AUDIO or VIDEO, an empty token or one longer than 4096 characters, a missing peer
     * list or more than 8 peers, and any peer id outside 1 to 64 letters, digits, underscore or
     * hyphen.
     */
    private void validate(JSONObject invite) throws Exception {
        if (invite == null || invite.optBoolean("simulation")
                || !LiveSessionPolicy.validGrant(session, invite.optString("sessionId"),
                invite.optString("channelId"), invite.optString("userId"),
                invite.optLong("expiresAt"), System.currentTimeMillis())) {
            throw new IllegalArgumentException();
        }
        if (!"AUDIO".equals(invite.optString("mode"))
                && !"VIDEO".equals(invite.optString("mode"))) {
            throw new IllegalArgumentException();
        }
        String token = invite.optString("token");
        if (token.isEmpty() || token.length() > 4096) {
            throw new IllegalArgumentException();
        }
        JSONArray peers = invite.optJSONArray("peers");
        if (peers == null || peers.length() > 8) {
            throw new IllegalArgumentException();
        }
        for (int index = 0; index < peers.length(); index++) {
            // A peer entry that is not a JSON object throws here, and the invite is rejected just
            // like any other invalid invite.
            String value = peers.getJSONObject(index).optString("userId");
            if (!value.matches("[A-Za-z0-9_-]{1,64}")) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Without the capture protocol, audio always needs RECORD_AUDIO and video also needs CAMERA;
     * when these are already granted, initialize runs at once with no request.
     */
    private void requestPermissions() {
        if (captureProtocol) {
            requestCapturePermissions();
            return;
        }
        boolean video = "VIDEO".equals(grant.optString("mode"));
        boolean granted = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && (!video || activity.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            initialize();
            return;
        }
        // The pending flag lets permissionsResult ignore results that do not belong to a request
        // made here.
        permissionPending = true;
        activity.requestPermissions(video
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO}, 4317);
    }

    /**
     * Results are ignored for other request codes, when no request is pending, or when there is
     * neither a session nor a preview.
     */
    public void permissionsResult(int request) {
        if (request != 4317 || !permissionPending
                || (session == null && !previewOnly)) {
            return;
        }
        permissionPending = false;
        if (captureProtocol) {
            if (!foreground) {
                // A result that arrives while in the background is deferred until the page is back
                // in the foreground.
                permissionNeedsForeground = true;
                return;
            }
            if (capture.interrupted() && !resumeRequested) {
                return;
            }
            // If the capture operation changed while the dialog was open, permissions are asked
            // again for the new operation rather than applied to the old one.
            if (permissionOperation != capture.operation()) {
                requestCapturePermissions();
                return;
            }
            boolean permittedMicrophone = capture.microphone()
                    && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            boolean permittedCamera = capture.camera()
                    && activity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            // A denied device is dropped from capture under a new operation number, so the capture
            // keeps going with what was granted and reports a permission failure instead of
            // stopping.
            if (permittedMicrophone != capture.microphone()
                    || permittedCamera != capture.camera()) {
                capture.command(permittedMicrophone, permittedCamera, capture.operation() + 1L,
                        capture.revision(), capture.epoch());
                invalidateFirstStats();
                emit("FAILED", "PERMISSION_DENIED");
            }
            // While joined, or in preview only, capture is applied in place and the pending start
            // callback is answered once and cleared.
            if (session == null || joined) {
                applyCapture(resumeRequested);
                reply(startCallback, true, "OK");
                startCallback = null;
            } else {
                // Clearing expiresAt forces the refresh to fetch a new grant before joining.
                expiresAt = 0L;
                refresh(true);
            }
            return;
        }
        // In the legacy path a result is accepted only while the caller is still trusted and every
        // needed permission is held; anything else stops the session.
        if (!trusted.getAsBoolean()
                || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ("VIDEO".equals(grant.optString("mode"))
                && activity.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            stop("PERMISSION_DENIED", true);
            return;
        }
        expiresAt = 0L;
        refresh(true);
    }

    private void initialize() {
        // A session that vanished or a page in the background stops here, so a late permission
        // grant cannot start media.
        if (session == null || !foreground || !trusted.getAsBoolean()) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
            return;
        }
        try {
            // Audio is treated as busy unless this controller's own preview already holds the
            // microphone; under the capture protocol a busy microphone matters only if capture
            // wants the microphone.
            if (audioBusy(previewOwnsAudioDuringStart && engine != null && rtcTicket != null
                    && microphoneCaptured)
                    && (!captureProtocol || capture.microphone())) {
                stop("AUDIO_IN_USE", true);
                return;
            }
            // The preview hand-off applies to a single start only, so it is cleared once the busy
            // check has passed.
            previewOwnsAudioDuringStart = false;
            // The session generation and media generation are captured here and closed over by
            // every listener; a callback counts only while both still match and the engine is
            // still this one.
            long current = generation;
            // Bumping the media generation before any listener is built means callbacks from an
            // earlier engine or start fail the current(...) check once posted to the main thread
            // and are dropped.
            long media = ++mediaGeneration;
            invalidateFirstStats();
            if (diagnostics == null) {
                diagnostics = new LivePublishDiagnostics(SystemClock::elapsedRealtime,
                        line -> Log.i("ExampleLiveMedia", line), true,
                        captureDiagnosticsRequested);
            }
            beginFirstFailure();
            LivePublishDiagnostics observation = diagnostics;
            // The release ticket is reused across restarts and acquired only when none is held.
            if (rtcTicket == null) {
                rtcTicket = RTC.acquire();
            }
            AliRtcEngine created = engine = AliRtcEngine.getInstance(activity.getApplicationContext());
            AtomicLong audioSequence = new AtomicLong();
            captureApplied = false;
            clearAudioConfirmation();
            // Each start clears the audio publish ban, so a ban from an earlier media generation
            // never carries into this one.
            audioPublishBanned = false;
            boolean video = mediaVideo = "VIDEO".equals(grant.optString("mode"));
            readiness.begin(video);
            // Under the capture protocol, readiness waits only on the devices capture actually
            // asked for.
            if (captureProtocol) {
                readiness.requirements(capture.microphone(), true, capture.camera());
            }
            emittedPhase = "CONNECTING";
            audioEvidenceAt = 0L;
            connectionReady = true;
            connectionReconciled = false;
            // Bumping the connection version invalidates any reconcile still pending from the
            // previous connection.
            connectionVersion++;
            subscriptions.begin(media);
            // Remote streams are not auto-subscribed; subscriptions are driven per peer through
            // the subscription tracker begun for this media generation.
            created.setDefaultSubscribeAllRemoteAudioStreams(false);
            created.setDefaultSubscribeAllRemoteVideoStreams(false);
            created.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
            created.setClientRole(AliRtcEngine.AliRTCSdkClientRole.AliRTCSdkInteractive);
            created.setRtcEngineEventListener(new AliRtcEngineEventListener() {
                @Override
                public void onJoinChannelResult(int result, String channel, int elapsed) {
                    // SDK callbacks arrive off the main thread, so each is posted to the main
                    // handler and judged there against the captured generations, not against
                    // fields read on the SDK thread.
                    main.post(() -> joined(current, media, created, result, channel));
                }

                @Override
                public void onJoinChannelResult(int result, String channel, String message,
                                                int elapsed) {
                    main.post(() -> joined(current, media, created, result, channel));
                }

                private void observeCapture(AliRtcEngine.AliRtcEngineLocalDeviceType type,
                                           AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exception) {
                    int deviceType = type == null ? -1 : type.getValue();
                    int code = exception == null ? -1 : exception.getValue();
                    long operation = capture.operation();
                    // The capture source version is read before posting; a device exception counts
                    // as the first critical failure only if the source has not changed between the
                    // callback and the main-thread run.
                    long source = captureSourceVersion;
                    // One shared counter orders device exceptions and audio state changes in the
                    // diagnostics, so their relative order is kept even though both are posted.
                    long callback = audioSequence.incrementAndGet();
                    main.post(() -> {
                        boolean matched = current(current, media, created)
                                && (!captureProtocol || capture.resumeCurrent(operation));
                        if (matched && source == captureSourceVersion) {
                            firstDeviceType = deviceType;
                            firstCritical(1, code);
                        }
                        // Diagnostics are recorded even for stale callbacks, with the matched flag
                        // set to 0, so dropped events still show up in the log.
                        observation.record(LivePublishDiagnostics.Event.AUDIO_DEVICE_EXCEPTION,
                                deviceType, code, callback, operation, capture.operation(),
                                media, matched ? 1L : 0L);
                    });
                }

                @Override
                public void OnLocalAudioStateChanged(int state) {
                    long operation = capture.operation();
                    long callback = audioSequence.incrementAndGet();
                    main.post(() -> {
                        boolean matched = current(current, media, created)
                                && (!captureProtocol || capture.resumeCurrent(operation));
                        observation.record(LivePublishDiagnostics.Event.AUDIO_CAPTURE_STATE,
                                state, callback, operation, capture.operation(), media,
                                matched ? 1L : 0L);
                    });
                }

            @Override
            public void OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType type,
                                               AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exception,
                                               String message) {
                observeCapture(type, exception);
            }

                @Override
                public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) {
                    audio(oldState, newState, elapsed, channel, null);
                }

                @Override
                public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                        AliRtcEngine.AliRtcPublishStateChangedReason reason) {
                    audio(oldState, newState, elapsed, channel, reason);
                }

                @Override
                public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack track,
                        AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) {
                    // Only the microphone track feeds the audio publish state; other audio tracks
                    // are ignored.
                    if (mic(track)) {
                        audio(oldState, newState, elapsed, channel, null);
                    }
                }

                @Override
                public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack track,
                        AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                        AliRtcEngine.AliRtcPublishStateChangedReason reason) {
                    if (mic(track)) {
                        audio(oldState, newState, elapsed, channel, reason);
                    }
                }

                private void audio(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                        AliRtcEngine.AliRtcPublishStateChangedReason reason) {
                    publishState(current, media, created, observation, false, channel,
                            state(oldState), state(newState), elapsed,
                            reason == null ? -1 : reason.getValue());
                }

                @Override
                public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) {
                    video(oldState, newState, elapsed, channel, null);
                }

                @Override
                public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                        AliRtcEngine.AliRtcPublishStateChangedReason reason) {
                    video(oldState, newState, elapsed, channel, reason);
                }

                private void video(AliRtcEngine.AliRtcPublishState oldState,
                        AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                        AliRtcEngine.AliRtcPublishStateChangedReason reason) {
                    publishState(current, media, created, observation, true, channel,
                            state(oldState), state(newState), elapsed,
                            reason == null ? -1 : reason.getValue());
                }

                @Override
                public void onAudioSubscribeStateChanged(String peer,
                        AliRtcEngine.AliRtcSubscribeState oldState,
                        AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
                    subscriptionState(current, media, created, peer,
                            LiveRemoteSubscriptions.Track.AUDIO, oldState, newState, channel);
                }

                @Override
                public void onAudioSubscribeStateChanged(String peer,
                        AliRtcEngine.AliRtcAudioTrack requested,
                        AliRtcEngine.AliRtcSubscribeState oldState,
                        AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
                    if (mic(requested)) {
                        subscriptionState(current, media, created, peer,
                                LiveRemoteSubscriptions.Track.AUDIO, oldState, newState, channel);
                    }
                }

                @Override
                public void onVideoSubscribeStateChanged(String peer,
                        AliRtcEngine.AliRtcSubscribeState oldState,
                        AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
                    subscriptionState(current, media, created, peer,
                            LiveRemoteSubscriptions.Track.VIDEO, oldState, newState, channel);
                }

                @Override
                public void onScreenShareSubscribeStateChanged(String peer,
                        AliRtcEngine.AliRtcSubscribeState oldState,
                        AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
                    subscriptionState(current, media, created, peer,
                            LiveRemoteSubscriptions.Track.SCREEN, oldState, newState, channel);
                }

                @Override
                public void onOccurError(int code, String message) {
                    main.post(() -> {
                        if (!current(current, media, created)) {
                            return;
                        }
                        // These codes are only recorded as subscription errors, and one of them
                        // also triggers a connection reconcile; every other code is treated as
                        // fatal and stops the session with the code in the reason.
                        if (code == 16974852
                                || code == android.R.attr.fontProviderQuery
                                || code == android.R.attr.primaryContentAlpha) {
                            observation.record(LivePublishDiagnostics.Event.SUBSCRIPTION_ERROR, code);
                        } else if (code == android.R.attr.fontProviderAuthority) {
                            observation.record(LivePublishDiagnostics.Event.SUBSCRIPTION_ERROR, code);
                            reconcileConnection(current, media, created);
                        } else {
                            firstCritical(2, code);
                            observation.record(LivePublishDiagnostics.Event.RTC_ERROR, code);
                            stop("RTC_ERROR_" + code, true);
                        }
                    });
                }

                @Override
                public void onConnectionLost() {
                    main.post(() -> {
                        if (current(current, media, created)) {
                            connectionState(current, media, created,
                                    created.getCurrentConnectionStatus(), -1);
                        }
                    });
                }

                @Override
                public void onConnectionRecovery() {
                    main.post(() -> {
                        if (current(current, media, created)) {
                            connectionState(current, media, created,
                                    created.getCurrentConnectionStatus(), -1);
                            // After recovery the grant is refreshed without forcing, so a
                            // still-valid grant is kept.
                            refresh(false);
                        }
                    });
                }

                @Override
                public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status,
                                                     AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
                    main.post(() -> {
                        if (current(current, media, created)) {
                            connectionState(current, media, created, status,
                                    reason == null ? -1 : reason.getValue());
                        }
                    });
                }
            });
            created.setRtcEngineNotify(new AliRtcEngineNotify() {
            });
            if (video) {
                AliRtcEngine.AliEngineCameraCapturerConfiguration cameraConfig =
                        new AliRtcEngine.AliEngineCameraCapturerConfiguration();
                cameraConfig.preference = AliRtcEngine.AliRtcCaptureOutputPreference
                        .ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE;
                cameraConfig.fps = 25;
                if (captureProtocol) {
                    // Only the capture protocol restores the remembered camera direction; a null
                    // direction leaves the SDK default.
                    AliRtcEngine.AliRtcCameraDirection direction = rememberedCameraDirection();
                    if (direction != null) {
                        cameraConfig.cameraDirection = direction;
                    }
                }
                if (!setupCall(LivePublishDiagnostics.Event.CAPTURE_CONFIG_CALL,
                        created.setCameraCapturerConfiguration(cameraConfig))) {
                    return;
                }
            }
            AliRtcEngine.AliRtcVideoEncoderConfiguration encoder =
                    new AliRtcEngine.AliRtcVideoEncoderConfiguration();
            encoder.dimensions = new AliRtcEngine.AliRtcVideoDimensions(720, 1280);
            encoder.frameRate = 25;
            encoder.bitrate = 1500;
            encoder.orientationMode = AliRtcEngine.AliRtcVideoEncoderOrientationMode
                    .AliRtcVideoEncoderOrientationModeFixedPortrait;
            if (video) {
                created.setDeviceOrientationMode(AliRtcEngine.AliRtcOrientationMode
                        .AliRtcOrientationModePortrait);
            }
            // The strict one-second key frame interval goes with the fixed portrait 720x1280, 25
            // fps, 1500 bitrate profile, and the same numbers are logged as the video config
            // request.
            encoder.keyFrameInterval = 1_000;
            encoder.forceStrictKeyFrameInterval = true;
            if (video) {
                observation.record(LivePublishDiagnostics.Event.VIDEO_CONFIG_REQUEST,
                        new long[]{720L, 1280L, 25L, 1500L, encoder.keyFrameInterval,
                                encoder.forceStrictKeyFrameInterval ? 1L : 0L});
            }
            // The encoder is configured only for video sessions; an audio-only session still
            // builds the object but never applies it.
            if (video && !setupCall(LivePublishDiagnostics.Event.ENCODER_CALL,
                    created.setVideoEncoderConfiguration(encoder))) {
                return;
            }
            if (captureProtocol) {
                // Under the capture protocol the capture policy decides what is published; if
                // applying it stopped the session, the engine is null and setup ends here.
                applyCapture(false);
                if (engine == null) {
                    return;
                }
            } else if (!setupCall(LivePublishDiagnostics.Event.VIDEO_CAPTURE_CALL,
                                    created.enableVideoCapture(video))
                    || !setupCall(LivePublishDiagnostics.Event.VIDEO_PUBLISH_CALL,
                    created.publishLocalVideoStream(video))
                    || !setupCall(LivePublishDiagnostics.Event.AUDIO_PUBLISH_CALL,
                    audioCall(1, 1, 1, created.publishLocalAudioStream(true)))) {
                return;
            } else {
            localView = video ? created.createRenderTextureView(activity) : label("\u8bed\u97f3\u8fde\u9ea6");
            surface.addView(localView);
            if (video) {
                // The local view call's result is kept and passed into the first-view observation
                // together with the preview result, so a failed view or preview can be told apart.
                int localView = created.setLocalViewConfig(canvas(this.localView),
                        AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                // Integer.MIN_VALUE marks that preview has not been started yet.
                observeFirstView(localView, Integer.MIN_VALUE);
                if (!setupCall(LivePublishDiagnostics.Event.LOCAL_VIEW_CALL, localView)) {
                    return;
                }
                int preview = created.startPreview();
                observeFirstView(localView, preview);
                if (!setupCall(LivePublishDiagnostics.Event.PREVIEW_CALL, preview)) {
                    return;
                }
                observation.videoStage(1);
            }
            }
            // Capture observation is optional; if it throws, it is stopped and unregistered rather
            // than failing the start.
            if (video && observation.captureActive()) {
                long currentCopy = current;
                long mediaCopy = media;
                AliRtcEngine createdCopy = created;
                try {
                    observeCapture(currentCopy, mediaCopy, createdCopy, observation);
                } catch (Throwable ignored) {
                    observation.stopCapture();
                    unobserve(created);
                }
            }
            // Speaker output is enabled only after setup has gone through, just before joining the
            // channel.
            engine.enableSpeakerphone(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            join(grant);
            schedulePoll();
        } catch (Throwable error) {
            stop("MEDIA_SDK_UNAVAILABLE", true);
        }
    }

}
