package com.chat.base.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alivc.rtc.AliRtcEngine;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.json.JSONObject;

public final class LiveMediaController {

    public interface Presentation {
        void apply(boolean live);
    }

    public interface Response {
        void onCallBack(String response);
    }

    /**
     * This maps a stop reason to a fixed code. Null gives 0 and any unknown string gives 99. The
     * codes do not follow case order, so existing numbers must not be renumbered.
     */
    private static int firstReason(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "USER_STOP":
                return 1;
            case "PAGE_CLOSED":
                return 3;
            case "APP_BACKGROUNDED":
                return 5;
            case "BACKGROUND_SERVICE_STOPPED":
                return 7;
            case "ACCOUNT_OR_PAGE_CHANGED":
                return 13;
            case "MEDIA_AUTH_FAILED":
                return 9;
            case "INVALID_MEDIA_GRANT":
                return 20;
            case "PERMISSION_DENIED":
                return 18;
            case "RTC_CONNECTION_FAILED":
                return 21;
            case "MEDIA_HEALTH_STALE":
                return 11;
            case "CAPTURE_FAILED":
                return 15;
            case "AUDIO_INTERRUPTED":
                return 6;
            case "NETWORK_UNAVAILABLE":
                return 19;
            case "RECOVERY_EXPIRED":
                return 14;
            case "MEDIA_SESSION_REVOKED":
                return 12;
            case "MEDIA_AUTH_EXPIRED":
                return 8;
            case "MEDIA_GENERATION_STALE":
                return 10;
            case "RTC_CONNECTION_TIMEOUT":
                return 22;
            case "CAPTURE_STOP_FAILED":
                return 16;
            case "PLACEHOLDER_FRAME_FAILED":
                return 17;
            case "PREVIEW_INTERRUPTED":
                return 4;
            case "PREVIEW_STOPPED":
                return 2;
            default:
                return 99;
        }
    }

    /**
     * This single daemon worker serialises engine release across every controller instance, and it
     * never keeps the process alive.
     */
    private static final LiveRtcLifecycle RTC =
            new LiveRtcLifecycle(Executors.newSingleThreadExecutor(
                    task -> {
                        Thread worker = new Thread(task,
                                "live-rtc-release");
                        worker.setDaemon(true);
                        return worker;
                    }));

    /**
     * This is the request code passed to the permission request. It must not clash with other
     * request codes used by the hosting activity.
     */
    public static final int PERMISSION_REQUEST = 4317;
    private final Activity activity;
    private final WebView web;
    private final FrameLayout surface;
    private final BooleanSupplier trusted;
    private final boolean debug;

    private final Presentation presentation;
    private final LiveViewerController viewer;

    public LiveMediaController(Activity activity, WebView web,
                               FrameLayout surface, BooleanSupplier trusted,
                               boolean debug) {
        this(activity, web, surface, trusted, debug, null);
    }

    public LiveMediaController(Activity activity, WebView web,
                               FrameLayout surface, BooleanSupplier trusted,
                               boolean debug, Presentation presentation) {
        this.activity = activity;
        this.web = web;
        this.surface = surface;
        this.trusted = trusted;
        this.debug = debug;
        this.presentation = presentation;
        viewer = new LiveViewerController(activity, web, surface, trusted);
        music = new LiveMusicController(activity, trusted);
    }

    public void musicOwner(Supplier<String> owner) {
        music.owner(owner);
    }

    public boolean onMusicActivityResult(int requestCode, int resultCode, Intent data) {
        return music.activityResult(requestCode, resultCode, data);
    }

    private static final int CAMERA_FPS = 25;

    final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService network =
            Executors.newSingleThreadExecutor();
    private final ExecutorService images =
            Executors.newSingleThreadExecutor();

    private final LiveSessionPolicy policy = new LiveSessionPolicy();

    String session;
    private JSONObject grant;
    private JSONObject pendingJoin;
    private String channel = "";
    private String uid = "";
    private String origin;
    private String deviceId = "";
    private String deviceToken = "";
    private long expiresAt;
    long lastAuthRefresh;
    private long connectionVersion;
    private long generation;
    private long permissionOperation;
    private long resumeOperation;
    private boolean closed;
    private boolean joined;
    boolean foreground = true;
    boolean permissionPending;
    boolean resumeRequested;
    boolean backgroundMediaActive;
    boolean captureProtocol;
    boolean captureApplied;
    boolean microphoneCaptured;
    private boolean appliedMicrophone;
    private boolean cameraCaptured, appliedCamera;
    private boolean appliedVideoPublishing;
    private boolean mediaVideo;
    boolean audioPublishBanned;
    private boolean cameraDrainPending;
    private long cameraFacingSerial;
    private Runnable cameraFacingPending;
    private boolean permissionNeedsForeground;
    private boolean previewOnly;
    volatile long captureSourceVersion;
    private long healthAt;
    private long lastHealthSent;
    private boolean cameraSuspendedForBackground;
    private boolean previewOwnsAudioDuringStart;
    private String nativeToken;
    private long musicScopeVersion;
    private long placeholderRequestVersion;
    private String placeholderAsset = "";
    private String desiredPlaceholder = "";
    private boolean musicPreviewSuspended;
    private String savedCameraIdentity = "";
    private LiveRtcLifecycle.Ticket rtcTicket;
    private double frameX, frameY;
    /**
     * The default local frame spans the full width and 0.6 of the height, with its origin at 0,0.
     */
    private double frameWidth = 1, frameHeight = .6;
    private AliRtcEngine.AliRtcCameraDirection savedCameraDirection;
    private boolean muted, switching;
    private String interruptionReason = "UNKNOWN";
    private String emittedPhase = "CONNECTING";
    private long transientFocusOperation = -1L;
    private long mediaGeneration;
    private boolean captureDiagnosticsRequested;
    private boolean connectionReconciled;

    private View localView;
    private AliRtcEngine engine;
    private LivePublishDiagnostics diagnostics;
    final LiveMusicController music;
    private LivePublisherFirstFailure firstFailure;
    private final Map<String, View> remoteViews = new LinkedHashMap<>();
    private final Map<String, String> peers = new LinkedHashMap<>();
    private final Map<String, Boolean> remoteVideoViews =
            new LinkedHashMap<>();
    private final Set<String> hostAudioInterruptions = new HashSet<>();
    private final Map<String, View> screenViews = new LinkedHashMap<>();
    private final Set<String> silencedAudioPeers = new HashSet<>();
    final LivePublishReadiness readiness = new LivePublishReadiness();
    private Response startCallback;
    long firstAudioStatsAt, firstVideoStatsAt;
    long audioEvidenceAt, videoEvidenceAt;
    private long audioConfirmationOwner;
    private long audioConfirmationMedia;
    private long audioConfirmationSource;
    private long audioConfirmationDeadline;
    long audioConfirmationOperation = -1L;

    final LiveRemoteSubscriptions subscriptions =
            new LiveRemoteSubscriptions(new LiveRemoteSubscriptions.Adapter() {
                @Override
                public int subscribe(String peer,
                                     LiveRemoteSubscriptions.Track track,
                                     boolean required) {
                    return subscribeTrack(peer, track, required);
                }

                @Override
                public int silence(String peer,
                                   LiveRemoteSubscriptions.Track track) {
                    return silenceTrack(peer, track);
                }

                @Override
                public void failedClosed() {
                    // If a remote revocation cannot be completed, publishing is stopped rather
                    // than left with a subscription it should not keep.
                    stop("REMOTE_REVOCATION_FAILED", true);
                }
            }, delayed -> main.postDelayed(delayed, 1_000L));
    private boolean polling;
    private final Runnable poll = () -> refresh(false);
    private String preparationId = "";
    private boolean connectionReady = true;
    private long firstCaptureFps = -1, firstEncodeFps = -1, firstSendFps = -1;
    long firstAudioBitrate = -1, firstAudioPackets = -1;
    long firstVideoBytes = -1;
    private long firstQueueAge = -1, firstAuthCount, firstObserveCount;
    private long firstRefreshCount;
    private int firstDeviceType = -1, firstPreviewBound;
    private int firstVideoState = -1;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private final LivePlaceholderFrames placeholder =
            new LivePlaceholderFrames(main);
    private String pendingPlaceholder = "";
    private String placeholderCanvas = "";

    /**
     * Each bit set here marks one missing piece of publishing proof, so 0 means every check
     * passed. For example, joined and captured with video evidence 7 seconds old and the
     * microphone off gives 16.
     */
    private int firstProofBits() {
        long now = System.currentTimeMillis();
        return (joined ? 0 : 1)
                | (captureApplied ? 0 : 2)
                | (capture.interrupted() && !resumeRequested ? 4 : 0)
                | ((foreground ? (capture.camera() ? cameraCaptured : placeholder.active())
                : placeholder.active()) ? 0 : 8)
                | (videoEvidenceAt > 0L && (now - videoEvidenceAt) <= 5L * 1000L ? 0 : 16)
                | (!capture.microphone() || (audioEvidenceAt > 0L && (now - audioEvidenceAt) <= 5L * 1000L) ? 0 : 32)
                | (capture.microphone() && !microphoneCaptured ? 64 : 0)
                | (capture.microphone() && !audioPermission() ? 128 : 0)
                | (capture.microphone() && audioPublishBanned ? 256 : 0);
    }

    /**
     * The order of this array is positional and must stay in step with what
     * LivePublisherFirstFailure reads. Missing values are -1, and booleans are 1 or 0.
     */
    private long[] firstContext() {
        long now = System.currentTimeMillis();
        long nowElapsed = SystemClock.elapsedRealtime();
        View target = localView;
        return new long[]{
                generation, mediaGeneration, capture.operation(),
                captureSourceVersion, capture.epoch(), capture.health(),
                foreground ? 1L : 0L, trusted.getAsBoolean() ? 1L : 0L,
                engine == null ? 0L : 1L, joined ? 1L : 0L,
                capture.interrupted() ? 1L : 0L,
                resumeRequested ? 1L : 0L, capture.microphone() ? 1L : 0L,
                capture.camera() ? 1L : 0L, microphoneCaptured ? 1L : 0L,
                cameraCaptured ? 1L : 0L, placeholder.active() ? 1L : 0L,
                connectionReady ? 1L : 0L, firstVideoState, firstProofBits(),
                firstVideoStatsAt > 0L && videoEvidenceAt > 0L ? Math.max(0L, now - videoEvidenceAt) : -1L,
                firstAudioStatsAt > 0L && audioEvidenceAt > 0L ? Math.max(0L, now - audioEvidenceAt) : -1L,
                firstCaptureFps, firstEncodeFps, firstSendFps,
                firstAudioBitrate, firstAudioPackets, firstVideoBytes,
                firstPreviewBound, firstQueueAge, firstRefreshCount,
                firstObserveCount,
                firstAudioStatsAt > 0 ? Math.max(0L, nowElapsed - firstAudioStatsAt) : -1L,
                firstVideoStatsAt > 0 ? Math.max(0L, nowElapsed - firstVideoStatsAt) : -1L,
                target == null || !target.isAttachedToWindow() ? 0L : 1L,
                target instanceof TextureView ? ((TextureView) target).isAvailable() ? 1L : 0L : -1L,
                target == null ? -1L : target.getWindowVisibility(),
                target == null ? -1L : target.getVisibility(),
                target == null ? -1L : target.getWidth(),
                target == null ? -1L : target.getHeight(),
                firstDeviceType
        };
    }

    /**
     * The tick reschedules itself every second only while the recorder is active. Once it goes
     * inactive or is replaced with null, the loop ends on its own.
     */
    private final Runnable firstFailureTick = new Runnable() {
        @Override
        public void run() {
            try {
                if (firstFailure == null || !firstFailure.active()) {
                    return;
                }
                firstFailure.sample(firstContext());
                main.postDelayed(this, 1_000L);
            } catch (Throwable ignored) {
                // Passive diagnostics never participate in media execution.
            }
        }
    };

    /**
     * A recorder is created only once for each null-to-set change, so repeated calls do not reset
     * the counters or post a second tick loop.
     */
    private void beginFirstFailure() {
        try {
            if (firstFailure == null) {
                firstVideoBytes = -1;
                firstAudioPackets = -1;
                firstAudioBitrate = -1;
                firstSendFps = -1;
                firstEncodeFps = -1;
                firstCaptureFps = -1;
                firstQueueAge = -1;
                firstAudioStatsAt = 0;
                firstVideoStatsAt = 0;
                firstAuthCount = 0;
                firstObserveCount = 0;
                firstRefreshCount = 0;
                firstDeviceType = -1;
                firstPreviewBound = 0;
                firstVideoState = -1;
                firstFailure = new LivePublisherFirstFailure(
                        SystemClock::elapsedRealtime,
                        message -> Log.i("LivePublisherFirstFailure", message));
                main.post(firstFailureTick);
            }
        } catch (Throwable ignored) {
            // A diagnostics fault must never become a publishing fault.
        }
    }

    private void invalidateFirstStats() {
        firstAudioStatsAt = 0;
        firstVideoStatsAt = 0;
        firstCaptureFps = -1;
        firstEncodeFps = -1;
        firstSendFps = -1;
        firstAudioBitrate = -1;
        firstAudioPackets = -1;
        firstVideoBytes = -1;
        firstQueueAge = -1;
        // Unlike beginFirstFailure, the preview-bound flag is reset to -1 here, marking it unknown
        // rather than unbound. The auth, observe and refresh counters are kept.
        firstPreviewBound = -1;
        firstVideoState = -1;
        firstDeviceType = -1;
    }

    /**
     * Only the first five slots of the six-slot tuple are compared; the sixth, capture health, may
     * change while a request is in flight without making its result stale.
     */
    private boolean firstRequestCurrent(long[] value) {
        long[] current = firstTuple();
        // A null or wrongly sized tuple never counts as current, so a request built without a
        // tuple cannot update the shared first-failure fields.
        if (value == null || value.length != 6) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (value[i] != current[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * This identifies the media attempt a result belongs to. Any bump in generation, media
     * generation, capture operation, source version or epoch makes older results stale.
     */
    private long[] firstTuple() {
        return new long[]{
                generation, mediaGeneration, capture.operation(),
                captureSourceVersion, capture.epoch(), capture.health()
        };
    }

    /**
     * Integer.MIN_VALUE in either argument means there is no binding information, so the
     * preview-bound flag is left unchanged. Type 0 with generation 0 counts as bound.
     */
    private void observeFirstView(int type, int generation) {
        try {
            if (type != Integer.MIN_VALUE && generation != Integer.MIN_VALUE) {
                firstPreviewBound = type == 0 && generation == 0 ? 1 : 0;
            }
            LivePublisherFirstFailure failure = firstFailure;
            if (failure != null) {
                View target = localView;
                failure.view(type, generation,
                        target != null && target.isAttachedToWindow() ? 1 : 0,
                        target instanceof TextureView ? ((TextureView) target).isAvailable() ? 1 : 0 : -1,
                        target == null ? -1 : target.getWindowVisibility(),
                        target == null ? -1 : target.getVisibility(),
                        target == null ? -1 : target.getWidth(),
                        target == null ? -1 : target.getHeight(),
                        target == null ? -1 : target.getLeft(),
                        target == null ? -1 : target.getTop(), firstTuple());
            }
        } catch (Throwable ignored) {
            // Diagnostics cannot affect the preview view.
        }
    }

    private void observeFirstState(int error) {
        try {
            LivePublisherFirstFailure failure = firstFailure;
            if (failure != null) {
                failure.state(error, firstContext());
            }
        } catch (Throwable ignored) {
            // Recorder faults are ignored.
        }
    }

    final void observeFirstAuth(int type, int detail) {
        try {
            LivePublisherFirstFailure failure = firstFailure;
            if (failure != null) {
                // -1 means no expiry is known. Otherwise the remaining time is clamped at 0, so an
                // already expired grant reports 0 and not a negative number.
                failure.auth(type, detail, expiresAt <= 0L ? -1L
                                : Math.max(0L, expiresAt - System.currentTimeMillis()),
                        ++firstAuthCount, firstTuple());
            }
        } catch (Throwable ignored) {
            // Media authority cannot depend on the recorder.
        }
    }

    /**
     * This may be called from the network executor. All field access is moved to the main thread,
     * so the first-failure fields are only written on main.
     */
    private void observeFirstHttp(LivePublisherFirstFailure failure,
                                  int stage, int attempt, int status,
                                  int detail, long queueAge, long[] request) {
        if (failure == null) {
            return;
        }
        try {
            main.post(() -> {
                try {
                    failure.http(stage, attempt, status, detail,
                            queueAge, request, firstTuple());
                    // The recorder may have been replaced between the post and its run. The stale
                    // one still logs the event, but it must not update the current state.
                    if (failure == firstFailure) {
                        if (firstRequestCurrent(request)) {
                            firstQueueAge = queueAge;
                        }
                        // A transport detail code or any HTTP status of 400 or higher is escalated
                        // as critical type 7.
                        if (detail != 0 || status >= 400) {
                            firstCritical(7, detail);
                        }
                    }
                } catch (Throwable ignored) {
                    // Recorder faults are ignored.
                }
            });
        } catch (Throwable ignored) {
            // Posting failures are ignored.
        }
    }

    final void firstCritical(int type, int detail) {
        try {
            LivePublisherFirstFailure failure = firstFailure;
            if (failure != null) {
                failure.critical(type, detail, firstContext());
            }
        } catch (Throwable ignored) {
            // Critical diagnostics is observational only.
        }
    }

}
