/*
 * Bridges a WebView page's JSON requests to an RTC engine session that publishes the local
 * microphone and camera, runs a preview-only mode, subscribes to remote peers, and can keep audio
 * running in the background. A start request validates its credentials and calls refresh(true),
 * which fetches a media grant on the network executor; back on the main thread it continues
 * through requestPermissions, initialize, join and joined, and a 3-second poll then keeps calling
 * refresh(false) and apply. Every asynchronous callback captures the generation, mediaGeneration,
 * engine and often captureSourceVersion or capture operation it was issued under, and is dropped
 * on the main thread once any of them has moved on. stop() snapshots what it must release, clears
 * all session state, and hands the engine to the shared RTC lifecycle once placeholder frames have
 * drained.
 */
package com.chat.base.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LiveMediaController {

    /**
     * Receives true to enter the immersive layout and false to leave it; restorePresentation calls
     * it with false and swallows any RuntimeException it throws.
     */
    public interface Presentation { void apply(boolean immersive); }

    /**
     * Receives one JSON string per request, built by reply, replyPresentation or the viewer
     * controller.
     */
    public interface Response {
        void onCallBack(String response);
    }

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
     * Static, so one lifecycle is shared by every controller in the process; acquire hands out
     * tickets, release destroys an engine, and idleState answers "status" when no session exists.
     */
    private static final LiveRtcLifecycle RTC =
            new LiveRtcLifecycle(Executors.newSingleThreadExecutor(
                    task -> {
                        // Release work runs on one daemon thread, so destroying an engine never
                        // blocks the main thread and the thread does not keep the JVM alive.
                        Thread worker = new Thread(task,
                                "live-rtc-release");
                        worker.setDaemon(true);
                        return worker;
                    }));

    /**
     * Request code the host must route to permissionsResult; the permission calls and the check in
     * permissionsResult use the same 4317 as a literal.
     */
    public static final int PERMISSION_REQUEST = 4317;
    private final Activity activity;
    private final WebView web;
    private final FrameLayout surface;
    /**
     * Checked on every request, before every emitted event and inside authorized(); once it
     * returns false, refresh and applyCapture stop the session with ACCOUNT_OR_PAGE_CHANGED.
     */
    private final BooleanSupplier trusted;
    private final boolean debug;

    private final Presentation presentation;
    private final LiveViewerController viewer;

    /**
     * Without a presentation callback, the "presentation" action fails with UNKNOWN_ACTION and
     * replies report immersiveRoom as false.
     */
    public LiveMediaController(Activity activity, WebView web,
                               FrameLayout surface, BooleanSupplier trusted,
                               boolean debug) {
        this(activity, web, surface, trusted, debug, null);
    }

    /**
     * The viewer and music controllers get the same activity, trust supplier and (for the viewer)
     * the same web view and surface, so their views and checks match this controller's.
     */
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

    /**
     * The supplier goes straight to the music controller.
     */
    public void musicOwner(Supplier<String> owner) {
        music.owner(owner);
    }

    /**
     * Returns true only when the music controller handled the result; otherwise the host should
     * process it itself.
     */
    public boolean onMusicActivityResult(int requestCode, int resultCode, Intent data) {
        return music.activityResult(requestCode, resultCode, data);
    }

    /**
     * Matches the fps value the camera configurations set as the literal 25.
     */
    private static final int CAMERA_FPS = 25;

    /**
     * Engine listeners, network tasks and timers all post here, so the controller's fields are
     * read and written on the main thread.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so refresh, observe and leave requests run one at a time in submission
     * order; once close() shuts it down, observeHealth and the leave post are skipped.
     */
    private final ExecutorService network =
            Executors.newSingleThreadExecutor();
    /**
     * Separate from network, so a placeholder download of up to 12 MB does not delay a grant
     * refresh.
     */
    private final ExecutorService images =
            Executors.newSingleThreadExecutor();

    /**
     * begin(session) issues the generation number, current(generation) tells whether a callback
     * still belongs to the live session, and stop() invalidates all of them.
     */
    private final LiveSessionPolicy policy = new LiveSessionPolicy();

    /**
     * Non-null only while a publishing session exists; preview-only mode and idle both keep it
     * null, which is how phase() and many guards tell them apart.
     */
    String session;
    /**
     * Last grant that passed validate(); initialize reads its mode and join reads its channel,
     * user and token.
     */
    private JSONObject grant;
    /**
     * Holds a grant that arrived while a channel switch was running, or the grant replaceChannel
     * will initialize once the old engine is released.
     */
    private JSONObject pendingJoin;
    private String channel = "";
    private String uid = "";
    private String origin;
    private String deviceId = "";
    private String deviceToken = "";
    /**
     * Grant expiry in wall-clock milliseconds; 0 means unknown, and authorized() treats any value
     * of 0 or below as not expired.
     */
    private long expiresAt;
    /**
     * apply() refreshes the engine's auth token only when 30 seconds have passed since this time.
     */
    long lastAuthRefresh;
    /**
     * Incremented on every connection readiness change, so a 15-second disconnection timer only
     * acts if no later change happened.
     */
    private long connectionVersion;
    /**
     * Session generation from policy.begin; callbacks compare against it through policy.current.
     */
    private long generation;
    /**
     * Capture operation at the moment the permission dialog opened; if the operation changed
     * before the result arrives, permissionsResult asks again for the current needs instead of
     * applying the old answer.
     */
    private long permissionOperation;
    /**
     * Operation under which a resume was requested; publishPhase only marks recovery when the
     * capture policy still accepts this operation, and acknowledgements and refreshes move it
     * forward with the operation.
     */
    private long resumeOperation;
    /**
     * Set at the end of close(); closed requests, drain callbacks and placeholder loads check it.
     */
    private boolean closed;
    private boolean joined;
    /**
     * Starts true because the controller is created while the page is visible; onPause and
     * onResume toggle it.
     */
    boolean foreground = true;
    boolean permissionPending;
    boolean resumeRequested;
    /**
     * True only after onPause found the microphone service ready, letting authorized() and
     * applyCapture keep audio running with the app in the background.
     */
    boolean backgroundMediaActive;
    /**
     * Chosen per session: true when start carried initialCapturePolicy or a preview is running,
     * and then capture is driven by LiveCapturePolicy instead of the grant's mode and the legacy
     * mute action.
     */
    boolean captureProtocol;
    /**
     * captureApplied and the applied* fields below record what applyCapture last pushed to the
     * engine, so later calls only touch the engine for values that changed.
     */
    boolean captureApplied;
    boolean microphoneCaptured;
    private boolean appliedMicrophone;
    private boolean cameraCaptured, appliedCamera;
    private boolean appliedVideoPublishing;
    private boolean mediaVideo;
    /**
     * Set when the audio publish state reports a ban reason without reaching state 3, and cleared
     * when state 3 arrives; while set, audio evidence and confirmation are refused.
     */
    boolean audioPublishBanned;
    /**
     * True while the camera is waiting for placeholder frames to stop; applyCapture treats it as a
     * camera change so a later call re-enters the drain path.
     */
    private boolean cameraDrainPending;
    /**
     * Every cancel increments it, so a CameraFacingCheck created earlier finds a different serial
     * and stops running.
     */
    private long cameraFacingSerial;
    private Runnable cameraFacingPending;
    /**
     * Set when permissions were needed while in the background; onResume then asks for them.
     */
    private boolean permissionNeedsForeground;
    private boolean previewOnly;
    /**
     * Incremented whenever the local capture source changes; volatile because engine callbacks
     * read it on their own threads before posting to the main thread.
     */
    volatile long captureSourceVersion;
    private long healthAt;
    private long lastHealthSent;
    private boolean cameraSuspendedForBackground;
    /**
     * True when a start reuses the preview's engine and live microphone; initialize then accepts
     * IN_COMMUNICATION audio mode as not busy.
     */
    private boolean previewOwnsAudioDuringStart;
    private String nativeToken;
    /**
     * Incremented on start, preview, channel switch and stop; the scope supplier given to the
     * music controller compares against it, so music requests from an older scope are refused.
     */
    private long musicScopeVersion;
    /**
     * Incremented whenever the wanted placeholder changes or the session stops; a download only
     * installs its image if its request number still equals this value.
     */
    private long placeholderRequestVersion;
    private String placeholderAsset = "";
    private String desiredPlaceholder = "";
    private boolean musicPreviewSuspended;
    /**
     * Key from cameraIdentity(); a remembered direction is only reused while this key still
     * matches, so a direction never carries over to another session or preparation.
     */
    private String savedCameraIdentity = "";
    private LiveRtcLifecycle.Ticket rtcTicket;
    /**
     * Frame fractions of the web view size; the default places the media area at the top-left,
     * full width and 60% of the height.
     */
    private double frameX, frameY;
    private double frameWidth = 1, frameHeight = .6;
    private AliRtcEngine.AliRtcCameraDirection savedCameraDirection;
    /**
     * True while replaceChannel releases the old engine; current() is false during that time, so
     * every engine callback is dropped.
     */
    private boolean muted, switching;
    /**
     * Cause reported as interruptionReason in INTERRUPTED health reports: APP_BACKGROUND,
     * AUDIO_FOCUS or UNKNOWN.
     */
    private String interruptionReason = "UNKNOWN";
    /**
     * Last phase sent to the page, so publishPhase emits only when the phase changes.
     */
    private String emittedPhase = "CONNECTING";
    /**
     * Capture operation of a transient audio focus loss that may resume on focus gain, or -1 when
     * there is none; it follows the operation forward when acknowledgements or refreshes advance
     * it.
     */
    private long transientFocusOperation = -1L;
    /**
     * Incremented on every initialize, channel switch and stop; engine callbacks and subscription
     * updates carry it and are ignored when it is stale.
     */
    private long mediaGeneration;
    private boolean captureDiagnosticsRequested;
    /**
     * Limits reconcileConnection to one run per initialize.
     */
    private boolean connectionReconciled;

    private View localView;
    private AliRtcEngine engine;
    private LivePublishDiagnostics diagnostics;
    final LiveMusicController music;
    private LivePublisherFirstFailure firstFailure;
    /**
     * Insertion-ordered, so remote tiles keep the order in which peers first got a view.
     */
    private final Map<String, View> remoteViews = new LinkedHashMap<>();
    private final Map<String, String> peers = new LinkedHashMap<>();
    /**
     * Records whether each remote tile is a video texture (true) or an audio-only label (false);
     * renderPeers rebuilds a tile when this no longer matches the subscription.
     */
    private final Map<String, Boolean> remoteVideoViews =
            new LinkedHashMap<>();
    /**
     * Reasons for host audio interruptions that are currently active; while the set is not empty,
     * audio counts as busy and recovery is refused.
     */
    private final Set<String> hostAudioInterruptions = new HashSet<>();
    private final Map<String, View> screenViews = new LinkedHashMap<>();
    /**
     * Peers whose remote audio playback was muted instead of unsubscribed; subscribeTrack unmutes
     * them before subscribing again.
     */
    private final Set<String> silencedAudioPeers = new HashSet<>();
    final LivePublishReadiness readiness = new LivePublishReadiness();
    private Response startCallback;
    /**
     * Elapsed-realtime times of the first audio and video stats since the last reset; 0 means none
     * yet.
     */
    long firstAudioStatsAt, firstVideoStatsAt;
    /**
     * Wall-clock times of the latest audio and video evidence; the health gates require them to be
     * at most 5 seconds old.
     */
    long audioEvidenceAt, videoEvidenceAt;
    /**
     * The audioConfirmation fields snapshot the owner, media and source versions plus a 5-second
     * deadline when a microphone comes back on; audioConfirmationCurrent compares all of them.
     */
    private long audioConfirmationOwner;
    private long audioConfirmationMedia;
    private long audioConfirmationSource;
    private long audioConfirmationDeadline;
    long audioConfirmationOperation = -1L;

    /**
     * Subscription decisions go back through subscribeTrack and silenceTrack, a failure to revoke
     * access stops the session, and delayed retries run on the main thread after one second.
     */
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
                    stop("REMOTE_REVOCATION_FAILED", true);
                }
            }, delayed -> main.postDelayed(delayed, 1_000L));
    /**
     * True while a refresh request is in flight; refresh returns early during that time, so at
     * most one runs at once.
     */
    private boolean polling;
    private final Runnable poll = () -> refresh(false);
    private String preparationId = "";
    /**
     * Starts true and only changes once joined, when connectionState sees the status move to or
     * from Connected.
     */
    private boolean connectionReady = true;
    /**
     * The first* diagnostic fields use -1 for "no sample yet"; invalidateFirstStats sets them back
     * whenever the source, operation or engine changes.
     */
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
     * Bit mask of the reasons capture is not yet healthy: 1 not joined, 2 capture not applied, 4
     * interrupted without a resume, 8 expected video source missing, 16 no video evidence within 5
     * s, 32 microphone on without fresh audio evidence, 64 microphone not captured, 128 no
     * RECORD_AUDIO permission, 256 audio publish banned. Example: joined, applied, foreground
     * camera captured, video evidence 2 s old, microphone off gives 0.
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
     * Positional snapshot for the first-failure recorder, so reordering entries changes what each
     * index means. Evidence ages use wall-clock time, stats ages use elapsed realtime, and -1
     * marks unknown values such as a non-TextureView.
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
     * Samples the context once per second while the recorder is active; it stops rescheduling once
     * the recorder is null or inactive, and stop() also removes it.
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
     * Creates the recorder only once per session; the first tick is posted at once, and later
     * ticks reschedule themselves.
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

    /**
     * Resets only per-source samples; the auth, observe and refresh counters keep counting across
     * source changes.
     */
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
        firstPreviewBound = -1;
        firstVideoState = -1;
        firstDeviceType = -1;
    }

    /**
     * Compares the first five entries (generation, media generation, operation, source version,
     * epoch) of a six-entry request tuple with the current ones, so a request stays current across
     * a native health change alone.
     */
    private boolean firstRequestCurrent(long[] value) {
        long[] current = firstTuple();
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
     * Fixed order that firstRequestCurrent relies on: generation, media generation, operation,
     * source version, epoch, health.
     */
    private long[] firstTuple() {
        return new long[]{
                generation, mediaGeneration, capture.operation(),
                captureSourceVersion, capture.epoch(), capture.health()
        };
    }

    /**
     * Integer.MIN_VALUE in either argument leaves firstPreviewBound alone; otherwise it becomes 1
     * only when both the view binding and the preview call returned 0.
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

    /**
     * Remaining grant lifetime is reported in milliseconds, or -1 when no expiry is known; the
     * auth counter only advances while a recorder exists.
     */
    final void observeFirstAuth(int type, int detail) {
        try {
            LivePublisherFirstFailure failure = firstFailure;
            if (failure != null) {
                failure.auth(type, detail, expiresAt <= 0L ? -1L
                                : Math.max(0L, expiresAt - System.currentTimeMillis()),
                        ++firstAuthCount, firstTuple());
            }
        } catch (Throwable ignored) {
            // Media authority cannot depend on the recorder.
        }
    }

    /**
     * Called from the network thread, so the recorder call is posted to the main thread. The queue
     * age is stored only if the recorder is still the active one and the request is still current,
     * and any non-zero detail or status of 400 or more also raises critical event 7.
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
                    if (failure == firstFailure) {
                        if (firstRequestCurrent(request)) {
                            firstQueueAge = queueAge;
                        }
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

    /**
     * Does nothing without an active recorder, so the diagnostic calls throughout the class cost
     * nothing outside a session or preview.
     */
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

    /**
     * Audio-busy detail: the low bits hold the audio mode (0 to 4, or 5 when out of range), 8
     * marks a check that allowed a prepared preview, and 0x10 marks ringing or a host
     * interruption. Example: preview reuse with mode 2 gives 2 | 8 = 10.
     */
    private static final int AUDIO_FLAG_CALL = 8;
    private static final int AUDIO_FLAG_RINGING = 0x10;

    /**
     * Single entry point for page requests; calls from other threads are reposted to the main
     * thread, and every thrown exception becomes a failure reply.
     */
    public void request(String message, Response callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(() -> request(message, callback));
            return;
        }
        String action = "";
        boolean screenAction = false;
        String watchViewerId = null;
        try {
            // Null or oversized messages are rejected before parsing; a JSON syntax error is
            // caught below and known() turns it into INVALID_REQUEST.
            if (message == null || message.length() > 16384) throw new IllegalArgumentException("INVALID_REQUEST");
            JSONObject json = new JSONObject(message);
            action = json.optString("action");
            screenAction = "presentation".equals(action);
            // Captured before any check that can throw, so errors from watch actions are answered
            // in the viewer's reply format with the viewer id.
            if (action.startsWith("watch")) {
                watchViewerId = LiveViewerPolicy.validId(json.optString("viewerId")) ? json.optString("viewerId") : null;
            }
            // Closed or untrusted entries reject everything, and while backgrounded only
            // capturePolicy, mediaStateAck and status are accepted.
            if (closed || !foreground && !"capturePolicy".equals(action) && !"mediaStateAck".equals(action) && !"status".equals(action)
                    || !trusted.getAsBoolean()) throw new IllegalStateException("UNTRUSTED_LIVE_ENTRY");
            // A missing protocolVersion reads as 0 and is rejected the same as a wrong one.
            if (json.optInt("protocolVersion") != 1) throw new IllegalArgumentException("UNSUPPORTED_PROTOCOL");
            if ("capabilities".equals(action)) {
                // The viewer only retries initialization when nothing is publishing, previewing or
                // still being released.
                if (Boolean.TRUE.equals(json.opt("viewerRetryInitialization"))
                        && session == null && !previewOnly && "IDLE".equals(RTC.idleState())) {
                    viewer.retryInitialization();
                }
                reply(callback, true, "READY");
                return;
            }
            if ("music".equals(action)) {
                // With a session, the music request must name it and, under the capture protocol,
                // the current controller epoch. Without one, sessionId must be empty,
                // preparationId must be well formed and, during a preview, must equal the running
                // preparation. Example: no session and no preview with preparationId "abc" is
                // accepted.
                boolean sameScope = session != null
                        ? session.equals(json.optString("sessionId"))
                        && (!captureProtocol || integer(json, "controllerEpoch") == capture.epoch())
                        : json.optString("sessionId").isEmpty() && json.optString("preparationId").matches("[A-Za-z0-9_-]{1,80}")
                            && (!previewOnly || preparationId.equals(json.optString("preparationId")));
                if (!sameScope) throw new IllegalStateException("STALE_MUSIC_SCOPE");
                // Music counts as publishing only when the microphone is actually live and
                // authorized: joined, not muted, switching or interrupted, and not banned.
                boolean publishing = session != null && joined && engine != null
                        && authorized() && !switching && !muted && hostAudioInterruptions.isEmpty()
                        && (!captureProtocol || capture.microphone() && microphoneCaptured && !capture.interrupted()
                            && !audioPublishBanned);
                // The supplier below compares these snapshots later, so music work started now
                // fails its scope check after any stop, restart, channel switch or epoch change.
                long scopeVersion = musicScopeVersion;
                long scopeEpoch = capture.epoch();
                String scopeSession = session;
                try {
                    music.request(json, callback, engine, publishing, () -> scopeVersion == musicScopeVersion
                            && Objects.equals(scopeSession, session)
                            && (scopeSession == null || scopeEpoch == capture.epoch()));
                } catch (Exception musicFailure) {
                    // musicCode passes only music-related codes through, so unexpected failure
                    // messages do not reach the page.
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
                // The viewer learns whether a publisher session exists so it can decide for
                // itself; any viewer start elsewhere is preceded by viewer.stop.
                viewer.request(json, callback, session != null);
                return;
            }
            if ("stop".equals(action)) {
                stop("USER_STOP", true);
                reply(callback, true, "STOPPED");
                return;
            }
            if ("status".equals(action)) {
                // Without a session the RTC lifecycle reports whether an engine is still being
                // released.
                reply(callback, true, session == null ? RTC.idleState() : phase());
                return;
            }
            if ("layout".equals(action)) {
                layout(json.optJSONObject("frame"));
                reply(callback, true, "OK");
                return;
            }
            if ("stopPreview".equals(action)) {
                // Only a preview is stopped, and notifyPage is false so no leave request is sent.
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
                // The legacy mute path is refused under the capture protocol, where the page must
                // send capturePolicy.
                if (captureProtocol) throw new IllegalArgumentException("USE_CAPTURE_POLICY");
                muted = json.optBoolean("muted");
                // Music is stopped before the microphone is muted; if that fails the whole session
                // stops, since music could otherwise keep sending.
                if (muted && !music.stop(engine)) {
                    stop("CAPTURE_STOP_FAILED", true);
                    reply(callback, false, "CAPTURE_STOP_FAILED");
                    return;
                }
                engine.muteLocalMic(muted, AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
                reply(callback, true, "OK");
                return;
            } else if ("switchCamera".equals(action) && engine != null) {
                // Under the capture protocol a switch is only allowed while the real camera is
                // live, not while placeholder frames are publishing.
                if (captureProtocol && (!cameraCaptured || placeholder.active() || !cameraPermission()
                        || !authorized())) {
                    throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
                }
                cancelCameraFacingCheck();
                int result = engine.switchCamera();
                rememberCameraDirection();
                // A null requested direction lets the facing check accept whichever valid
                // direction the engine reports, then remember it.
                if (result == 0) scheduleCameraFacingCheck(null);
                reply(callback, result == 0, result != 0 ? "CAPTURE_FAILED" : "OK");
                return;
            } else if ("start".equals(action) || "join".equals(action)) {
                // Only one publishing session at a time; preview-only mode has no session and may
                // be promoted.
                if (session != null) throw new IllegalStateException("LIVE_BUSY");
                String requestedOrigin = json.optString("apiOrigin");
                // The API origin must match the page URL's origin (loosened in debug), so grants
                // are only fetched from the page's own server.
                if (!LiveSessionPolicy.sameOrigin(web.getUrl(), requestedOrigin, debug)) {
                    throw new IllegalArgumentException("ORIGIN_MISMATCH");
                }
                JSONObject credential = json.optJSONObject("ticket");
                // The credential comes from "ticket" or else "mediaDevice", and deviceToken is
                // preferred over nativeToken. A missing credential leaves the token empty and
                // fails the format check just below.
                if (credential == null) credential = json.optJSONObject("mediaDevice");
                String token = credential == null ? "" : credential.optString("deviceToken",
                        credential.optString("nativeToken"));
                String validSession = json.optString("sessionId");
                if (!token.matches("[A-Za-z0-9_-]{43}") || !validSession.matches("[a-fA-F0-9-]{36}")) {
                    throw new IllegalArgumentException("INVALID_MEDIA_SESSION");
                }
                viewer.stop("PUBLISHER_START");
                // A running preview whose microphone is captured hands its engine and ticket to
                // the session instead of reopening them.
                boolean reuseMedia = previewOnly && engine != null && rtcTicket != null
                        && microphoneCaptured && capture.microphone();
                JSONObject initialCapture = json.optJSONObject("initialCapturePolicy");
                boolean protocol = initialCapture != null;
                // A device credential is only accepted together with an initial capture policy.
                if (!credential.optString("deviceId").isEmpty() && !protocol) {
                    throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
                }
                boolean[] values = null;
                long operation = 0L, revision = 0L, epoch = 0L;
                if (protocol) {
                    captureVersion(json);
                    if (!credential.optString("deviceId").matches("[a-fA-F0-9-]{36}"))
                        throw new IllegalArgumentException("INVALID_MEDIA_SESSION");
                    values = captureValues(initialCapture);
                    operation = integer(json, "operationGeneration");
                    revision = integer(credential, "revision");
                    epoch = integer(credential, "controllerEpoch");
                }
                // Busy audio blocks the start unless the capture protocol asked for the microphone
                // to stay off.
                if (audioBusy(reuseMedia) && (!protocol || values[0])) {
                    throw new IllegalStateException("AUDIO_IN_USE");
                }
                if (protocol) {
                    capture.begin(values[0], values[1], operation, revision, epoch);
                }
                captureProtocol = protocol;
                // Reuses the preview's ticket when there is one; otherwise acquires a fresh one.
                if (rtcTicket == null) rtcTicket = RTC.acquire();
                previewOwnsAudioDuringStart = reuseMedia;
                musicScopeVersion++;
                music.invalidate();
                previewOnly = false;
                deviceId = credential.optString("deviceId");
                // The device token is kept only when a device id is present; refresh and
                // observeHealth then use the device endpoint with it.
                deviceToken = deviceId.isEmpty() ? "" : token;
                origin = LiveSessionPolicy.origin(requestedOrigin, debug);
                session = validSession;
                nativeToken = token;
                // From here on, callbacks carrying an older generation are ignored.
                generation = policy.begin(session);
                invalidateFirstStats();
                // The start reply is deferred: joined() answers it with JOINED, or stop() answers
                // it with the failure reason.
                startCallback = callback;
                captureDiagnosticsRequested = Boolean.TRUE.equals(json.opt("captureDiagnostics"));
                diagnostics = null;
                layout(json.optJSONObject("frame"));
                // refresh(true) fetches the grant and then continues into the permission flow
                // instead of the regular apply.
                refresh(true);
                return;
            } else {
                throw new IllegalArgumentException("UNKNOWN_ACTION");
            }
        } catch (Exception exception) {
            // Failures are answered in the reply format of the action that failed; known() turns
            // unrecognised codes into INVALID_REQUEST.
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

    /**
     * Audio counts as busy when a host interruption or call ringing is active, or when the audio
     * mode is not normal (with the exemption below). Each busy result is recorded as critical
     * event 9.
     */
    private boolean audioBusy(boolean preparedPreview) {
        if (!hostAudioInterruptions.isEmpty() || LiveCallRinging.isActive()) {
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
            // Modes outside 0 to 4 are recorded as 5, so the detail's low bits never overlap the 8
            // and 0x10 flags.
            int cause = mode < 0 || mode > 4 ? 5 : mode;
            firstCritical(9, cause | (preparedPreview ? AUDIO_FLAG_CALL : 0));
        }
        return busy;
    }

    /**
     * Both flags must be JSON booleans, so a string "true" or a missing field fails; the result is
     * {microphone, camera}.
     */
    private static boolean[] captureValues(JSONObject initial) {
        if (initial == null || !(initial.opt("microphoneEnabled") instanceof Boolean)
                || !(initial.opt("cameraEnabled") instanceof Boolean)) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        return new boolean[]{initial.optBoolean("microphoneEnabled"), initial.optBoolean("cameraEnabled")};
    }

    private static void captureVersion(JSONObject message) {
        if (integer(message, "captureProtocolVersion") != 1) throw new IllegalArgumentException("UNSUPPORTED_CAPTURE_PROTOCOL");
    }

    /**
     * Accepts only JSON numbers that are whole, non-negative and at most 2^53 - 1. For example 3
     * passes, while 1.5, -1 and the string "3" all fail with INVALID_CAPTURE_POLICY.
     */
    private static long integer(JSONObject object, String field) {
        Object value = object.opt(field);
        if (!(value instanceof Number)) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        Number number = (Number) value;
        double numeric = number.doubleValue();
        if (!Double.isFinite(numeric) || numeric < 0 || numeric > 9_007_199_254_740_991d
                || Math.floor(numeric) != numeric) throw new IllegalArgumentException("INVALID_CAPTURE_POLICY");
        return number.longValue();
    }

    /**
     * Under the capture protocol, lets the page acknowledge a media state revision. When the
     * acknowledgement moves the operation forward, stats, audio confirmation, camera facing checks
     * and transient focus move with it, and a still-valid interruption is reported again so the
     * server sees it under the new operation.
     */
    private void acknowledgeMedia(JSONObject data, Response callback) {
        if (!captureProtocol || session == null && !previewOnly) {
            throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
        }
        captureVersion(data);
        long previousOperation = capture.operation();
        boolean accepted = capture.acknowledge(integer(data, "operationGeneration"),
                integer(data, "mediaStateRevision"), integer(data, "controllerEpoch"));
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
        // A pending resume follows the operation forward, or publishPhase would never match it.
        if (accepted && resumeRequested && resumeOperation == previousOperation) {
            resumeOperation = capture.operation();
        }
        reply(callback, accepted, accepted ? "OK" : "STALE_MEDIA_STATE");
    }

    /**
     * Starts a camera or microphone preview without a session: it takes a ticket and the engine,
     * turns all publishing and capture off, and then lets the permission flow apply the capture
     * policy and answer the stored callback.
     */
    private void preparePreview(JSONObject json, Response callback) throws Exception {
        if (session != null || previewOnly) throw new IllegalStateException("LIVE_BUSY");
        String requested = json.optString("preparationId");
        if (!requested.matches("[A-Za-z0-9_-]{1,80}")) throw new IllegalArgumentException("INVALID_PREPARATION");
        captureVersion(json);
        long operation = integer(json, "operationGeneration");
        boolean[] values = captureValues(json.optJSONObject("initialCapturePolicy"));
        if (values[0] && audioBusy()) throw new IllegalStateException("AUDIO_IN_USE");
        musicScopeVersion++;
        music.invalidate();
        viewer.stop("PREPARATION_START");
        rtcTicket = RTC.acquire();
        preparationId = requested;
        previewOnly = true;
        captureProtocol = true;
        // A preview starts with revision and epoch 0; the later start installs the real values
        // from the credential.
        capture.begin(values[0], values[1], operation, 0, 0);
        layout(json.optJSONObject("frame"));
        beginFirstFailure();
        engine = AliRtcEngine.getInstance(activity.getApplicationContext());
        // Everything is silenced before permissions are requested, so the engine sends nothing
        // until applyCapture decides.
        audioCall(1, 1, 0, engine.publishLocalAudioStream(false));
        engine.publishLocalVideoStream(false);
        engine.enableLocalVideo(false);
        audioCall(1, 3, 0, engine.stopAudioCapture());
        startCallback = callback;
        requestCapturePermissions();
    }

    /**
     * Applies a capturePolicy or resumeCapture command: it checks the version and epoch, releases
     * the devices the command turns off before recording the command, then either reapplies the
     * current state, resumes, or asks for permissions. recover marks the resume variant.
     */
    private void controlCapture(JSONObject data, Response callback, boolean recover) throws Exception {
        // A new command cancels any pending auto-resume from a transient focus loss.
        transientFocusOperation = -1L;
        if (!captureProtocol || (session == null && !previewOnly)) {
            throw new IllegalStateException("CAPTURE_NOT_ACTIVE");
        }
        captureVersion(data);
        boolean[] requested = captureValues(data.optJSONObject("capturePolicy"));
        long operation = integer(data, "operationGeneration");
        // Revision and epoch default to the current values when absent, so only an explicit
        // mismatching epoch is rejected.
        long mediaRevision = data.has("mediaStateRevision")
                ? integer(data, "mediaStateRevision") : capture.revision();
        long controller = data.has("controllerEpoch")
                ? integer(data, "controllerEpoch") : capture.epoch();
        if (controller != capture.epoch()) throw new IllegalStateException("STALE_CONTROLLER_EPOCH");
        if (recover && !hostAudioInterruptions.isEmpty()) {
            throw new IllegalStateException("AUDIO_IN_USE");
        }
        // New devices cannot be turned on from the background; turning devices off there is still
        // allowed.
        if (!foreground && ((requested[0] && !capture.microphone()) || (requested[1] && !capture.camera()))) {
            throw new IllegalStateException("CAPTURE_REQUIRES_FOREGROUND");
        }
        cancelCameraFacingCheck();
        if (diagnostics != null) {
            diagnostics.controlWindow();
        }
        // Samples and callbacks from the previous source are rejected from this point on.
        captureSourceVersion++;
        invalidateFirstStats();

        // Music is only stopped when the microphone is being turned off; if stopping fails the
        // session stops, so no audio keeps flowing.
        boolean musicStopped = requested[0] || music.stop(engine);
        if (!musicStopped) {
            stop("CAPTURE_STOP_FAILED", true);
            throw new IllegalStateException("CAPTURE_STOP_FAILED");
        }
        // The microphone is released before capture.command, so turning it off takes effect even
        // if the command is later rejected as stale.
        if (!requested[0] && engine != null && microphoneCaptured) {
            int publish = audioCall(2, 1, 0, engine.publishLocalAudioStream(false));
            int stop = audioCall(2, 3, 0, engine.stopAudioCapture());
            microphoneCaptured = false;
            if (publish != 0 || stop != 0) {
                stop("CAPTURE_STOP_FAILED", true);
                throw new IllegalStateException("CAPTURE_STOP_FAILED");
            }
        }
        // The direction is remembered before the camera is disabled, because
        // rememberCameraDirection needs a live camera to read it.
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

        long beforeOperation = capture.operation();
        boolean accepted = capture.command(requested[0], requested[1], operation, mediaRevision, controller);
        if (capture.operation() != beforeOperation) {
            invalidateFirstStats();
            clearCaptureAudioEvidence();
        }
        if (!accepted) {
            // A rejected command reapplies the policy that is still in effect, putting back
            // devices that were just released above.
            if (!capture.interrupted()) applyCapture(false);
            reply(callback, false, "STALE_MEDIA_STATE");
            return;
        }
        if (recover) {
            // A resume needs the foreground and a capture policy that still accepts resuming at
            // this moment; otherwise recovery has expired.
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
            // In the background the answer is OK only if background audio is continuing, otherwise
            // INTERRUPTED.
            reply(callback, true, backgroundMediaActive ? "OK" : "INTERRUPTED");
            return;
        }
        requestCapturePermissions();
        // PROCESSING tells the page that a permission dialog is open and the result will follow
        // through events.
        reply(callback, true, permissionPending ? "PROCESSING" : "OK");
    }

    /**
     * Asks only for the permissions the current policy needs and does not yet have, opening at
     * most one dialog at a time. Once all are granted it either initializes a session still
     * waiting for its engine, or applies capture and completes a preview start.
     */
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
            if (!permissionPending) {
                permissionPending = true;
                permissionOperation = capture.operation();
                activity.requestPermissions(missing.toArray(new String[0]), 4317);
            }
            return;
        }
        // A session whose grant has arrived but whose channel is still empty has not been
        // initialized yet.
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

    /**
     * Pushes the capture policy to the engine. It works out the wanted microphone, camera and
     * video publishing, touches the engine only for what changed (audio first, then video), and
     * publishes placeholder frames when a session must send video but the camera is off. Example:
     * a joined foreground session with microphone on and camera off starts placeholder frames and
     * publishes video.
     */
    private void applyCapture(boolean recoverProtocol) {
        if (engine == null || !captureProtocol) return;
        if (!authorized()) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
            return;
        }
        // Background capture is only allowed while background audio is active and the microphone
        // service is ready for this session.
        boolean modeReady = foreground
                || (backgroundMediaActive && LiveMicrophoneService.ready(session));
        // recoverProtocol lets a resume apply capture while the policy still reads as interrupted.
        boolean active = modeReady && (!capture.interrupted() || recoverProtocol);
        boolean microphone = active && capture.microphone();
        // The camera is never used in the background; placeholder frames replace it there.
        boolean camera = active && foreground && capture.camera();
        boolean videoPublishing = !previewOnly && active;
        boolean microphoneChanged = !captureApplied || microphone != appliedMicrophone;
        boolean cameraChanged = !captureApplied || camera != appliedCamera
                || videoPublishing != appliedVideoPublishing || cameraDrainPending;
        // True only when an applied microphone goes from off to on; this arms the 5-second audio
        // confirmation further down.
        boolean recoveredMicrophone = captureApplied && !appliedMicrophone
                && microphone && microphoneChanged;
        // The source version advances before stats are reset, so callbacks from the old camera or
        // placeholder are rejected.
        if (cameraChanged) {
            captureSourceVersion++;
        }
        if (cameraChanged) {
            invalidateFirstStats();
            cancelCameraFacingCheck();
        }
        // The microphone service keeps audio alive in the background, so it is only started for a
        // publishing session while in the foreground.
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
        // Zero forces the next healthy publishPhase to send a health report at once instead of
        // waiting 2 seconds.
        lastHealthSent = 0L;

        int audioPublish = 0;
        int audioStop = 0;
        if (microphoneChanged) {
            // A preview captures audio without publishing it.
            audioPublish = audioCall(3, 1, !previewOnly && microphone ? 1 : 0,
                    engine.publishLocalAudioStream(!previewOnly && microphone));
            audioStop = microphone ? audioCall(3, 2, 1, engine.startAudioCapture())
                    : audioCall(3, 3, 0, engine.stopAudioCapture());
            // Any non-zero engine result leaves the microphone counted as not captured, and the
            // check below stops the session.
            microphoneCaptured = microphone && audioPublish == 0 && audioStop == 0;
        }
        if (audioPublish != 0 || audioStop != 0) {
            stop("CAPTURE_FAILED", true);
            return;
        }

        // The applied values are recorded before the camera step, so a camera failure that stops
        // the session does not leave them unset.
        captureApplied = true;
        appliedMicrophone = microphone;
        appliedCamera = camera;
        appliedVideoPublishing = videoPublishing;
        // The confirmation window is only armed when the restored microphone can actually publish:
        // not a preview, not banned, captured and permitted.
        if (recoveredMicrophone && !previewOnly && !audioPublishBanned
                && microphoneCaptured && audioPermission()) {
            audioConfirmationOperation = capture.operation();
            audioConfirmationOwner = generation;
            audioConfirmationMedia = mediaGeneration;
            audioConfirmationSource = captureSourceVersion;
            audioConfirmationDeadline = SystemClock.elapsedRealtime() + 5000L;
            readiness.audioConfirmation(true);
        }

        // Without a camera change only visibility, layout and failure checks are needed.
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
            // Neither a preview nor inactive capture publishes video, so the placeholder stops and
            // video publishing turns off.
            if (previewOnly || !active) {
                placeholder.stop();
                engine.publishLocalVideoStream(false);
            } else {
                if (engine.publishLocalVideoStream(true) != 0) {
                    stop("CAPTURE_FAILED", true);
                    return;
                }
                // A placeholder frame failure is reported to the page and then treated as an
                // interruption, not a plain stop.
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

        // The engine and source version are captured so the drain callback can tell whether a
        // newer change replaced this request.
        if (placeholder.active() || cameraDrainPending) {
            // Open the camera only once the placeholder frames have fully drained.
            AliRtcEngine previousEngine = engine;
            cameraDrainPending = true;
            cameraCaptured = false;
            long expectedSourceVersion = captureSourceVersion;
            boolean expectedMicrophone = microphone;
            placeholder.afterStop(() -> main.post(() -> {
                // The pending flag is only cleared by the callback belonging to the latest source,
                // so an older drain cannot clear a newer wait.
                if (this.engine == previousEngine
                        && captureSourceVersion == expectedSourceVersion) {
                    cameraDrainPending = false;
                }
                // The camera only opens if the world still matches: same engine and source, not
                // closed, in the foreground, camera wanted, and not interrupted without a resume.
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

        // With no placeholder active, the camera can open at once.
        placeholder.stop();
        openInternalCamera();
        finishCapture(microphone, camera);
    }

    final boolean audioPermission() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the audio sample state is cleared; audio confirmation is handled separately.
     */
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
     * The confirmation holds only before its deadline and while every version matches and the
     * microphone is still authorized, captured, permitted, uninterrupted and not banned; any
     * mismatch makes it lapse.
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
     * Moves a confirmation armed under the old operation to the new one, or clears it if it has
     * already lapsed.
     */
    private void migrateAudioConfirmation(long operation) {
        if (audioConfirmationOperation != operation) return;
        if (!audioConfirmationCurrent()) {
            clearAudioConfirmation();
            return;
        }
        audioConfirmationOperation = capture.operation();
    }

    /**
     * Switches the engine back from the external placeholder source to the camera, restores the
     * remembered direction, enables video and binds a TextureView. It then starts capture,
     * publishing (not in preview) and preview; cameraCaptured is true only when all three return
     * 0, and only then is a facing check scheduled.
     */
    private void openInternalCamera() {
        try {
            engine.setExternalVideoSource(false, false,
                    AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera,
                    AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill);
            facingRecord(6, rememberedCameraDirection(), null, 0, 0);
        } catch (RuntimeException error) {
            // A failed switch away from the external source is recorded with result -1 and stops
            // the session.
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
        // A label view from an earlier camera-off state is replaced with a render texture.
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
        cameraCaptured = videoCapture == 0 && publish == 0 && preview == 0;
        if (preview == 0 && diagnostics != null) diagnostics.videoStage(1);
        observeFirstView(viewConfig, preview);
        // A failed view binding is only recorded; it does not by itself stop the session.
        if (viewConfig != 0) firstCritical(8, viewConfig);
        if (cameraCaptured) scheduleCameraFacingCheck(direction);
    }

    private boolean cameraPermission() {
        return activity.checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Key for remembered camera directions: "sessionId:generation" in a session, "preview:id" in a
     * preview, and empty otherwise, which disables remembering.
     */
    private String cameraIdentity() {
        if (session != null) return session + ":" + generation;
        return previewOnly && !preparationId.isEmpty() ? "preview:" + preparationId : "";
    }

    /**
     * Saves the current camera direction only when the camera is actually live in the current
     * context. Otherwise it records the first reason it found, numbered 1 to 10 in the order
     * checked; a direction other than front or rear is recorded with reason 11 and not saved.
     */
    private void rememberCameraDirection() {
        String identity = cameraIdentity();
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

    /**
     * A direction saved under another identity is discarded here, so callers only ever see one
     * that belongs to the current session or preview.
     */
    private AliRtcEngine.AliRtcCameraDirection rememberedCameraDirection() {
        if (!savedCameraIdentity.equals(cameraIdentity())) {
            savedCameraDirection = null;
            savedCameraIdentity = "";
        }
        return savedCameraDirection;
    }

    /**
     * Returns 0 when nothing is remembered, -1 when the context does not allow reconfiguring, and
     * otherwise the engine's result from applying the direction at 25 fps.
     */
    private int restoreCameraDirection() {
        AliRtcEngine.AliRtcCameraDirection direction = rememberedCameraDirection();
        if (direction == null) return 0;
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

    /**
     * Diagnostic encoding: rear 1, front 2, anything else 0.
     */
    private static int cameraDirectionNumber(AliRtcEngine.AliRtcCameraDirection direction) {
        return direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_REAR ? 1
                : direction == AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT ? 2 : 0;
    }

    /**
     * Snapshot of the context at construction, used by CameraFacingCheck to tell whether a check
     * still applies. It allows 2 seconds and 8 attempts; at 250 ms spacing those two limits are
     * roughly equal.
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

    /**
     * Records one camera facing event; phase 1 is remember, 2 restore, 3 check, 4 corrective
     * switch, 5 a final check outcome and 6 camera open. The flag after the directions says
     * whether the saved direction belongs to the current identity.
     */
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

    /**
     * Bumping the serial invalidates a check that is already running as well as one that is
     * queued.
     */
    private void cancelCameraFacingCheck() {
        cameraFacingSerial += 1;
        if (cameraFacingPending != null) main.removeCallbacks(cameraFacingPending);
        cameraFacingPending = null;
    }

    /**
     * The first check runs 250 ms after the camera opens or switches.
     */
    private void scheduleCameraFacingCheck(AliRtcEngine.AliRtcCameraDirection direction) {
        cancelCameraFacingCheck();
        cameraFacingPending = new CameraFacingCheck(
                new CameraFacingAttempt(direction), capture.operation());
        main.postDelayed(cameraFacingPending, 250L);
    }

    /**
     * When an acknowledgement or refresh moves the operation forward, a still-valid check is
     * re-posted for the new operation and keeps its attempt, so its deadline and attempt count
     * carry over.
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

    /**
     * Shows the local view only when the camera is in use and repositions all tiles. A requested
     * device that failed to capture reports FAILED and stops the session; in a preview, success
     * emits PREVIEW.
     */
    private void finishCapture(boolean audio, boolean video) {
        if (engine == null) return;
        // When no camera view exists, a text label fills the local tile.
        if (localView == null) {
            localView = label("摄像头已关闭");
            surface.addView(localView);
        }
        localView.setVisibility(video ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
        position();
        healthAt = System.currentTimeMillis();
        if ((audio && !microphoneCaptured) || (video && !cameraCaptured)) {
            emit("FAILED", "CAPTURE_FAILED"); observeHealth("FAILED"); stop("CAPTURE_FAILED", true);
        } else if (previewOnly) {
            emit("PREVIEW", "OK");
        }
    }
    /**
     * Per-device state for the page, checked in order: interrupted, off by user, preview, then
     * captured (PUBLISHING or STARTING) or FAILED. The placeholder reports OFF_BY_USER whenever it
     * is not active.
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
    /**
     * Adds the capture protocol fields to an outgoing event or reply; sessionId is only added when
     * a session exists.
     */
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
    /**
     * Reports native capture health to the device endpoint. It needs a device id and token, a
     * session and a running network executor; otherwise it returns silently. The body is built on
     * the main thread and sent on the network thread.
     */
    private void observeHealth(String health) {
        if (deviceId.isEmpty() || deviceToken.isEmpty() || session == null || network.isShutdown()) return;
        try {
            boolean publishing = "PUBLISHING".equals(health);
            // A device only counts as publishing when the reported state is PUBLISHING and
            // readiness agrees.
            boolean ready = publishing && "PUBLISHING".equals(readiness.phase());
            boolean requesting = resumeRequested;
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
            // Copied into locals because the network task must not read fields that the main
            // thread may change meanwhile.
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
                    // A successful report clears the resume request, but only if the same
                    // generation and operation are still current when the post runs.
                    if (requesting && ready) main.post(() -> {
                        if (policy.current(generation) && capture.resumeCurrent(operation)) {
                            resumeRequested = false;
                        }
                    });
                } catch (Exception e) {
                    // Diagnostic outcome: 1 revoked, 3 invalid grant, 5 stale generation, 6 stale
                    // health, 2 other media failures, 4 any other exception.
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
     * True when an interruption is still worth reporting: same owner, capture protocol session
     * active, interrupted without a resume and with no devices captured, same operation and
     * deadline, deadline still ahead, and grant not expired.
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
     * Only APP_BACKGROUNDED maps to the APP_BACKGROUND cause; every other reason reports UNKNOWN.
     */
    private void interrupted(String reason) { interrupted(reason, false, "APP_BACKGROUNDED".equals(reason)
            ? "APP_BACKGROUND" : "UNKNOWN"); }

    /**
     * Moves the capture policy into the interrupted state, releases every local device and the
     * placeholder, tells the page and the server, and arms a stop for when the recovery deadline
     * passes. Without the capture protocol or a session it simply stops. transientFocus keeps
     * audio focus held so a later focus gain can resume.
     */
    private void interrupted(String reason, boolean transientFocus, String cause) {
        if (!music.stop(engine)) {
            stop("CAPTURE_STOP_FAILED", true);
            return;
        }
        if (!captureProtocol || session == null) {
            stop(reason, true);
            return;
        }
        // A repeated interruption only releases audio focus when it is not transient; everything
        // else was already torn down the first time.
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
        // Only a transient loss records its operation, which lets handleAudioFocus resume on gain.
        if (transientFocus) transientFocusOperation = capture.operation();
        emit("INTERRUPTED", reason);
        observeHealth("INTERRUPTED");
        long owner = generation, deadline = capture.deadline();
        // The timer checks that the same owner and deadline are still in force, so a recovery
        // followed by a new interruption is not stopped by the old timer. Math.max keeps the delay
        // at least 1 ms.
        main.postDelayed(() -> {
            if (policy.current(owner) && capture.interrupted()
                    && capture.deadline() == deadline && System.currentTimeMillis() >= deadline)
                stop("RECOVERY_EXPIRED", true);
        }, Math.max(1, deadline - now));
    }
    /**
     * Fetches the grant from the server, one request at a time. It first checks the background
     * service, trust and expiry on the main thread, runs the request on the network thread, and
     * handles the result back on the main thread. permissions selects the start path (continue
     * into permissions) over the poll path (apply).
     */
    final void refresh(boolean permissions) {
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
                // Legacy sessions post the native token; device sessions post to the device
                // endpoint with the device token.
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
                // A result for an older generation is dropped, and polling stays true for that
                // stale owner's cycle; stop() had already reset it.
                if (!policy.current(owner)) return;
                polling = false;
                if (failure != null) {
                    // While no grant is known expiresAt is 0, so any failure during the initial
                    // fetch stops the session. Later transient failures emit RECONNECTING and
                    // retry on the next poll.
                    if (permissions || "MEDIA_SESSION_REVOKED".equals(failure)
                            || System.currentTimeMillis() >= expiresAt) stop(failure, true);
                    else { emit("RECONNECTING", failure); schedulePoll(); }
                    return;
                }
                try {
                    // Device responses without a mode are treated as VIDEO.
                    if (!deviceId.isEmpty() && !response.has("mode")) response.put("mode", "VIDEO");
                    validate(response); grant = response;
                    expiresAt = response.getLong("expiresAt");
                    boolean changed = false, healthChanged = false;
                    if (captureProtocol) {
                        // A response for another controller epoch counts as an invalid grant.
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
                        if (resumeRequested && resumeOperation == previousOperation)
                            resumeOperation = nextOperation;
                        JSONObject initial = response.optJSONObject("initialMedia");
                        if (initial == null) throw new IllegalArgumentException();
                        boolean[] initialValues = captureValues(initial);
                        // The server's initial media can only turn devices off, never on. Example:
                        // microphone on locally and initialMedia false gives nextAudio false,
                        // changed true, and operation + 1.
                        boolean nextAudio = capture.microphone() && initialValues[0];
                        boolean nextVideo = capture.camera() && initialValues[1];
                        changed = nextAudio != capture.microphone()
                                || nextVideo != capture.camera();
                        capture.command(nextAudio, nextVideo,
                                changed ? capture.operation() + 1 : capture.operation(),
                                integer(response, "revision"), capture.epoch());
                        if (capture.operation() != previousOperation) {
                            invalidateFirstStats();
                            migrateAudioConfirmation(previousOperation);
                            clearCaptureAudioEvidence();
                            rearmCameraFacingCheck(previousOperation);
                            if (transientFocusOperation == previousOperation)
                                transientFocusOperation = capture.operation();
                        }
                        // Capture is only reapplied when the server actually turned something off
                        // and an engine exists.
                        if (changed && engine != null) applyCapture(false);
                        if (healthChanged && negativeCurrent(owner, capture.operation(), capture.deadline()))
                            observeHealth("INTERRUPTED");
                    }
                    loadPlaceholder(response);
                    if (permissions) {
                        // The permission flow continues the session; no poll is scheduled here.
                        requestPermissions();
                        return;
                    }
                    // Regular polls go through apply(), which either refreshes auth on the same
                    // channel or switches channels.
                    apply(response);
                } catch (Exception e) {
                    // Any validation or parsing failure ends the session as INVALID_MEDIA_GRANT.
                    stop("INVALID_MEDIA_GRANT", true);
                    return;
                }
                schedulePoll();
            });
        });
    }

    /**
     * Rejects simulation grants, grants for another session or with bad ids or expiry, modes other
     * than AUDIO or VIDEO, empty tokens or ones over 4096 chars, and peer lists over 8 entries or
     * with malformed user ids.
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
            String value = peers.getJSONObject(index).optString("userId");
            if (!value.matches("[A-Za-z0-9_-]{1,64}")) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Legacy permission step: the grant's mode decides whether the camera is needed, and
     * initialize runs at once if everything is already granted.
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
        permissionPending = true;
        activity.requestPermissions(video
                ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.RECORD_AUDIO}, 4317);
    }

    /**
     * Handles the permission dialog result; it acts only for request code 4317 while a dialog it
     * opened is pending and a session or preview exists. Under the capture protocol, denied
     * devices are turned off with a new operation and PERMISSION_DENIED is emitted; a legacy
     * session stops unless every needed permission is granted.
     */
    public void permissionsResult(int request) {
        if (request != 4317 || !permissionPending
                || (session == null && !previewOnly)) {
            return;
        }
        permissionPending = false;
        if (captureProtocol) {
            if (!foreground) {
                permissionNeedsForeground = true;
                return;
            }
            if (capture.interrupted() && !resumeRequested) {
                return;
            }
            // The policy changed while the dialog was open, so the answer is discarded and the
            // current needs are requested again.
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
            if (permittedMicrophone != capture.microphone()
                    || permittedCamera != capture.camera()) {
                capture.command(permittedMicrophone, permittedCamera, capture.operation() + 1L,
                        capture.revision(), capture.epoch());
                invalidateFirstStats();
                emit("FAILED", "PERMISSION_DENIED");
            }
            // A preview or an already joined session applies capture now; a session that has not
            // joined goes back through refresh(true) to initialize.
            if (session == null || joined) {
                applyCapture(resumeRequested);
                reply(startCallback, true, "OK");
                startCallback = null;
            } else {
                // Expiry is reset so refresh(true) does not stop on a grant that timed out while
                // the dialog was open.
                expiresAt = 0L;
                refresh(true);
            }
            return;
        }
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

    /**
     * Creates or reuses the engine and wires every listener with the (generation, mediaGeneration,
     * engine) triple. It then configures camera and encoder, applies capture (or the legacy
     * publish calls), joins the channel and starts polling. Any Throwable along the way stops the
     * session with MEDIA_SDK_UNAVAILABLE.
     */
    private void initialize() {
        if (session == null || !foreground || !trusted.getAsBoolean()) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
            return;
        }
        try {
            // A start that reused the preview's live microphone is exempt from the
            // IN_COMMUNICATION busy check.
            if (audioBusy(previewOwnsAudioDuringStart && engine != null && rtcTicket != null
                    && microphoneCaptured)
                    && (!captureProtocol || capture.microphone())) {
                stop("AUDIO_IN_USE", true);
                return;
            }
            previewOwnsAudioDuringStart = false;
            long current = generation;
            // A new media generation makes callbacks from any earlier engine setup stale.
            long media = ++mediaGeneration;
            invalidateFirstStats();
            if (diagnostics == null) {
                diagnostics = new LivePublishDiagnostics(SystemClock::elapsedRealtime,
                        line -> Log.i("ExampleLiveMedia", line), true,
                        captureDiagnosticsRequested);
            }
            beginFirstFailure();
            LivePublishDiagnostics observation = diagnostics;
            if (rtcTicket == null) {
                rtcTicket = RTC.acquire();
            }
            AliRtcEngine created = engine = AliRtcEngine.getInstance(activity.getApplicationContext());
            AtomicLong audioSequence = new AtomicLong();
            captureApplied = false;
            clearAudioConfirmation();
            audioPublishBanned = false;
            boolean video = mediaVideo = "VIDEO".equals(grant.optString("mode"));
            readiness.begin(video);
            if (captureProtocol) {
                readiness.requirements(capture.microphone(), true, capture.camera());
            }
            emittedPhase = "CONNECTING";
            audioEvidenceAt = 0L;
            connectionReady = true;
            connectionReconciled = false;
            connectionVersion++;
            subscriptions.begin(media);
            // No default subscriptions; LiveRemoteSubscriptions subscribes to each authorized peer
            // explicitly.
            created.setDefaultSubscribeAllRemoteAudioStreams(false);
            created.setDefaultSubscribeAllRemoteVideoStreams(false);
            created.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
            created.setClientRole(AliRtcEngine.AliRTCSdkClientRole.AliRTCSdkInteractive);
            created.setRtcEngineEventListener(new AliRtcEngineEventListener() {
                @Override
                public void onJoinChannelResult(int result, String channel, int elapsed) {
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
                    long source = captureSourceVersion;
                    // Numbers audio device callbacks in arrival order, so diagnostics can order
                    // them after they were posted.
                    long callback = audioSequence.incrementAndGet();
                    main.post(() -> {
                        boolean matched = current(current, media, created)
                                && (!captureProtocol || capture.resumeCurrent(operation));
                        // Device details feed the first-failure recorder only while the capture
                        // source is unchanged; the diagnostic record is written either way, with a
                        // matched flag.
                        if (matched && source == captureSourceVersion) {
                            firstDeviceType = deviceType;
                            firstCritical(1, code);
                        }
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
                    // Only microphone (or both) tracks count, so other audio tracks do not affect
                    // microphone readiness.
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
                        // Some error codes are only recorded, one starts connection
                        // reconciliation, and every other code stops the session with RTC_ERROR_
                        // followed by the code.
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
                            // A recovered connection also fetches a fresh grant at once instead of
                            // waiting for the poll.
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
            created.setRtcEngineNotify(new LiveMediaControllerRtcNotify(this, current, media, created, observation, audioSequence));
            // The camera is configured before encoder and capture setup, including a direction
            // remembered from this identity.
            if (video) {
                AliRtcEngine.AliEngineCameraCapturerConfiguration cameraConfig =
                        new AliRtcEngine.AliEngineCameraCapturerConfiguration();
                cameraConfig.preference = AliRtcEngine.AliRtcCaptureOutputPreference
                        .ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE;
                cameraConfig.fps = 25;
                if (captureProtocol) {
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
            // Fixed portrait encoding: 720x1280 at 25 fps and bitrate 1500, with a strict key
            // frame interval of 1000.
            encoder.dimensions = new AliRtcEngine.AliRtcVideoDimensions(720, 1280);
            encoder.frameRate = 25;
            encoder.bitrate = 1500;
            encoder.orientationMode = AliRtcEngine.AliRtcVideoEncoderOrientationMode
                    .AliRtcVideoEncoderOrientationModeFixedPortrait;
            if (video) {
                created.setDeviceOrientationMode(AliRtcEngine.AliRtcOrientationMode
                        .AliRtcOrientationModePortrait);
            }
            encoder.keyFrameInterval = 1_000;
            encoder.forceStrictKeyFrameInterval = true;
            if (video) {
                observation.record(LivePublishDiagnostics.Event.VIDEO_CONFIG_REQUEST,
                        new long[]{720L, 1280L, 25L, 1500L, encoder.keyFrameInterval,
                                encoder.forceStrictKeyFrameInterval ? 1L : 0L});
            }
            if (video && !setupCall(LivePublishDiagnostics.Event.ENCODER_CALL,
                    created.setVideoEncoderConfiguration(encoder))) {
                return;
            }
            // Under the capture protocol applyCapture decides devices and publishing; the legacy
            // path enables video and audio from the grant's mode directly.
            if (captureProtocol) {
                applyCapture(false);
                // applyCapture may have stopped the session, which clears the engine, so setup
                // must not continue.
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
                // This int shadows the localView field and holds the result of binding the view;
                // this.localView is the view itself.
                int localView = created.setLocalViewConfig(canvas(this.localView),
                        AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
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
            // Frame sampling runs only when diagnostics asked for capture, and is undone if
            // registration throws.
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
            engine.enableSpeakerphone(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            join(grant);
            schedulePoll();
        } catch (Throwable error) {
            stop("MEDIA_SDK_UNAVAILABLE", true);
        }
    }

    private static int state(AliRtcEngine.AliRtcPublishState state) { return state == null ? -1 : state.getValue(); }

    /**
     * Records an audio-related engine call and returns its result unchanged. The first number is
     * the call site (1 setup or preview, 2 capture command, 3 applyCapture, 4 interruption), the
     * second the call (1 publish, 2 start capture, 3 stop capture, 5 abandon focus), the third the
     * requested value.
     */
    private int audioCall(int call, int first, int second, int result) {
        LivePublishDiagnostics diagnostics = this.diagnostics;
        if (diagnostics != null) {
            diagnostics.record(LivePublishDiagnostics.Event.AUDIO_CAPTURE_CALL, call, first, second, result, capture.operation(), mediaGeneration);
        }
        return result;
    }

    static boolean mic(AliRtcEngine.AliRtcAudioTrack track) {
        return track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic || track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth;
    }

    static boolean camera(AliRtcEngine.AliRtcVideoTrack track) {
        return track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera || track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth;
    }

    /**
     * Requires the foreground, or active background audio with a ready microphone service, plus
     * trust and an unexpired grant (0 counts as unknown and passes).
     */
    private boolean authorized() {
        return (foreground || backgroundMediaActive && LiveMicrophoneService.ready(session)) && trusted.getAsBoolean()
                && (expiresAt <= 0 || System.currentTimeMillis() < expiresAt);
    }

    /**
     * The shared staleness test for engine callbacks: same generation and media generation, same
     * engine, no channel switch, and still authorized.
     */
    final boolean current(long generation, long mediaGeneration, AliRtcEngine engine) {
        return policy.current(generation) && this.mediaGeneration == mediaGeneration && this.engine == engine && !switching && authorized();
    }

    /**
     * Records the health gate mask, sends a health report when capture is healthy, and emits the
     * phase when it changed. Reports are throttled to one every 2 seconds unless this call
     * completes a recovery, which first marks the policy recovered and recomputes the phase.
     */
    final void publishPhase() {
        String value = phase();
        long now = System.currentTimeMillis();
        if (captureProtocol && diagnostics != null) {
            // Bit mask of the gates that still keep the capture from counting as healthy.
            int mask = (joined ? 0 : 1) | (captureApplied ? 0 : 2) | (capture.interrupted() && !resumeRequested ? 4 : 0)
                    | ((foreground && capture.camera() ? !cameraCaptured : !placeholder.active()) ? 8 : 0) | (videoEvidenceAt <= 0 || now - videoEvidenceAt > 5000 ? 16 : 0)
                    | (capture.microphone() && (audioEvidenceAt <= 0 || now - audioEvidenceAt > 5000) ? 32 : 0)
                    | (capture.microphone() && !microphoneCaptured ? 64 : 0) | (capture.microphone() && !audioPermission() ? 128 : 0)
                    | (capture.microphone() && audioPublishBanned ? 256 : 0);
            // The fourth value packs microphone 1, camera 2, foreground 4 and resume requested 8.
            diagnostics.record(LivePublishDiagnostics.Event.CAPTURE_HEALTH_GATE, capture.operation(), mask,
                    readiness.missingEvidence(), (capture.microphone() ? 1 : 0) | (capture.camera() ? 2 : 0) | (foreground ? 4 : 0) | (resumeRequested ? 8 : 0),
                    videoEvidenceAt > 0 ? Math.max(0, now - videoEvidenceAt) : -1, audioEvidenceAt > 0 ? Math.max(0, now - audioEvidenceAt) : -1);
        }
        if (captureProtocol && joined && freshCaptureEvidence() && "PUBLISHING".equals(readiness.phase())) {
            healthAt = System.currentTimeMillis();
            boolean recovered = resumeRequested && capture.interrupted() && capture.resumeCurrent(resumeOperation);
            if (recovered) {
                capture.recovered();
                value = phase();
            }
            if (recovered || healthAt - lastHealthSent >= 2000) {
                lastHealthSent = healthAt;
                capture.observed();
                observeHealth("PUBLISHING");
            }
        }
        if (joined && !value.equals(emittedPhase)) { emittedPhase = value; emit(value, "OK"); }
    }

    /**
     * Healthy means applied, not interrupted without a resume, the right video source live
     * (placeholder when backgrounded or camera off, otherwise the camera), video evidence at most
     * 5 s old, and, with the microphone on, permitted unbanned captured audio with evidence at
     * most 5 s old.
     */
    private boolean freshCaptureEvidence() {
        long now = System.currentTimeMillis();
        return captureApplied && (!capture.interrupted() || resumeRequested) && (!foreground || !capture.camera() ? placeholder.active() : cameraCaptured) && videoEvidenceAt > 0 && now - videoEvidenceAt <= 5000
                && (!capture.microphone() || !audioPublishBanned && audioPermission() && microphoneCaptured && audioEvidenceAt > 0 && now - audioEvidenceAt <= 5000);
    }

    /**
     * Priority order: preview, interrupted, idle, reconnecting after join, then the readiness
     * phase. Example: a joined session whose connection dropped reads RECONNECTING even if
     * readiness says PUBLISHING.
     */
    private String phase() {
        return previewOnly ? "PREVIEW" : captureProtocol && capture.interrupted() ? "INTERRUPTED" : session == null ? "IDLE" : joined && !connectionReady ? "RECONNECTING" : readiness.phase();
    }

    // Maps internal phases onto the ones the bridge understands.
    private static String bridgePhase(String phase) {
        // STOPPED becomes IDLE and RECONNECTING becomes CONNECTING; other phases pass through
        // unchanged.
        if ("STOPPED".equals(phase)) {
            phase = "IDLE";
        } else if ("RECONNECTING".equals(phase)) {
            phase = "CONNECTING";
        }
        return phase;
    }

    /**
     * Relies on diagnostics having been created in initialize; any non-zero result stops the
     * session as MEDIA_SETUP_FAILED.
     */
    private boolean setupCall(LivePublishDiagnostics.Event event, int result) {
        diagnostics.record(event, result);
        if (result == 0) return true;
        stop("MEDIA_SETUP_FAILED", true); return false;
    }

    /**
     * Publish state changes are applied on the main thread only if the engine, operation and
     * channel still match. Video state reaches the first-failure fields only for the current
     * source, and state 3 is the one treated as published.
     */
    private void publishState(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics, boolean video,
            String channel, int oldState, int newState, int elapsed, int reason) {
        long operation = capture.operation(); long source = captureSourceVersion; main.post(() -> { if (!current(generation, mediaGeneration, engine) || (captureProtocol && !capture.resumeCurrent(operation)) || !this.channel.equals(channel)) return;
            diagnostics.record(video ? LivePublishDiagnostics.Event.VIDEO_PUBLISH_STATE : LivePublishDiagnostics.Event.AUDIO_PUBLISH_STATE, oldState, newState, elapsed, reason);
            if (video && source == captureSourceVersion) { firstVideoState = newState; if (newState == 3) diagnostics.videoStage(3); }
            // A ban without state 3 sets the flag and state 3 clears it; any state outside 2 to 3,
            // or a ban, drops audio confirmation and evidence.
            if (!video && captureProtocol) { if (reason == AliRtcEngine.AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByBan.getValue() && newState != 3) audioPublishBanned = true; else if (newState == 3) audioPublishBanned = false; if (newState < 2 || newState > 3 || audioPublishBanned) { clearAudioConfirmation(); audioEvidenceAt = 0; } }
            readiness.state(video, newState); publishPhase(); });
    }

    /**
     * Marks the first sent packet for audio or video, dropping packets from an older source under
     * the capture protocol.
     */
    final void packet(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics, boolean video, String channel, int type) {
        long operation = capture.operation(); long source = captureSourceVersion;
        main.post(() -> { if (!current(generation, mediaGeneration, engine) || (captureProtocol && (!capture.resumeCurrent(operation) || source != captureSourceVersion)) || !this.channel.equals(channel)) return;
            diagnostics.record(video ? LivePublishDiagnostics.Event.FIRST_VIDEO_PACKET_SENT : LivePublishDiagnostics.Event.FIRST_AUDIO_PACKET_SENT, type);
            readiness.firstPacket(video);
            publishPhase();
        });
    }

    /**
     * Stores encoder and send rates, passes lazy engine queries to the diagnostics, and feeds
     * readiness, all only for the current source.
     */
    final void videoStats(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics, long operation, long source,
            int captureFps, int encodeFps, int sendFps, int extra0, int extra1, int extra2, int extra3, int runtime0, int runtime1, int runtime2) {
        main.post(() -> { if (!current(generation, mediaGeneration, engine) || (captureProtocol && (!capture.resumeCurrent(operation) || source != captureSourceVersion))) return;
            firstCaptureFps = captureFps;
            firstEncodeFps = encodeFps;
            firstSendFps = sendFps;
            diagnostics.record(LivePublishDiagnostics.Event.VIDEO_PIPELINE, firstCaptureFps, firstEncodeFps, firstSendFps, extra0, extra1, extra2, extra3);
            diagnostics.videoRuntime(runtime0, runtime1, runtime2, () -> engine.isDualStreamPublished() ? 1 : 0, () -> {
                AliRtcEngine.AliRtcVideoFormat format = engine.getVideoCodecType(AliRtcEngine.AliRtcVideoCodecKindType.AliRtcVideoCodecKind_Encoder);
                return format == null ? -1 : format.getValue();
            }, () -> {
                AliRtcEngine.AliRtcVideoCodecManufacturer manufacturer = engine.getCurrentEncoderManufacturer(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                return manufacturer == null ? -1 : manufacturer.getValue();
            }, () -> android.os.Process.getElapsedCpuTime());
            readiness.videoStats(captureFps, encodeFps, sendFps, extra0, extra1, extra2, extra3);
            publishPhase();
        });
    }

    /**
     * Dropped means the state left subscribing or subscribed for no subscription or idle; the
     * subscription tracker is told, then tiles are redrawn.
     */
    private void subscriptionState(long generation, long mediaGeneration, AliRtcEngine engine, String userId, LiveRemoteSubscriptions.Track track,
            AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, String channel) {
        main.post(() -> { if (!current(generation, mediaGeneration, engine) || !this.channel.equals(channel)) return;
            boolean subscribed = newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed;
            boolean dropped = (oldState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribing || oldState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed)
                    && (newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsNoSubscribe || newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribeIdle);
            subscriptions.confirm(mediaGeneration, userId, track, subscribed, dropped);
            renderPeers();
        });
    }

    final void diagnostic(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics,
            LivePublishDiagnostics.Event event, long... values) {
        main.post(() -> { if (current(generation, mediaGeneration, engine)) diagnostics.record(event, values); });
    }

    /**
     * Checks the connection status now and once more a second later, and only once per initialize.
     */
    private void reconcileConnection(long generation, long mediaGeneration, AliRtcEngine engine) {
        if (connectionReconciled) return;
        connectionReconciled = true;
        connectionState(generation, mediaGeneration, engine, engine.getCurrentConnectionStatus(), -1);
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine)) connectionState(generation, mediaGeneration, engine, engine.getCurrentConnectionStatus(), -1); }, 1000);
    }

    /**
     * A failed status stops the session even before joining; other statuses only matter once
     * joined and when readiness flips. Losing the connection arms a 15-second check that recovers
     * if the engine reports Connected again, and otherwise stops with RTC_CONNECTION_TIMEOUT.
     */
    private void connectionState(long generation, long mediaGeneration, AliRtcEngine engine, AliRtcEngine.AliRtcConnectionStatus status, int reason) {
        diagnostics.record(LivePublishDiagnostics.Event.CONNECTION_STATE, status == null ? -1 : status.getValue(), reason);
        if (status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed) { stop("RTC_CONNECTION_FAILED", true); return; }
        if (!joined || status == null) return;
        boolean ready = status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
        if (ready == connectionReady) return;
        connectionReady = ready; long operation = ++connectionVersion; subscriptions.connection(mediaGeneration, ready); renderPeers(); publishPhase();
        if (ready) syncPeers();
        else main.postDelayed(() -> { if (!current(generation, mediaGeneration, engine) || connectionVersion != operation || connectionReady) return;
            AliRtcEngine.AliRtcConnectionStatus current = engine.getCurrentConnectionStatus();
            if (current == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected) connectionState(generation, mediaGeneration, engine, current, -1);
            else if (current != null) stop("RTC_CONNECTION_TIMEOUT", true);
        }, 15000);
    }

    /**
     * Observes frames after capture and before encoding, returning false from both callbacks, and
     * unregisters after 30 seconds if the session is still current.
     */
    private void observeCapture(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics) {
        engine.registerVideoSampleObserver(new AliRtcEngine.AliRtcVideoObserver() {
            @Override public int onGetObservedFramePosition() { return AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue() | AliRtcEngine.AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue(); }
            @Override public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType source, AliRtcEngine.AliRtcVideoSample sample) { sample(LivePublishDiagnostics.Stage.POST_CAPTURE, sample); return false; }
            @Override public boolean onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType source, AliRtcEngine.AliRtcVideoSample sample) { sample(LivePublishDiagnostics.Stage.PRE_ENCODER, sample); return false; }
            private void sample(LivePublishDiagnostics.Stage stage, AliRtcEngine.AliRtcVideoSample sample) {
                if (sample == null) { diagnostics.sample(stage, null, -1, -1, -1, false); return; }
                boolean yuv = sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420 || sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV12
                        || sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV21 || sample.format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI422;
                diagnostics.sample(stage, sample.data, sample.width, sample.height, sample.strideY, yuv);
            }
        });
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine)) { diagnostics.stopCapture(); unobserve(engine); } }, 30000);
    }

    private static void unobserve(AliRtcEngine engine) { try { engine.unRegisterVideoSampleObserver(); } catch (Throwable ignored) { } }

    /**
     * A grant for the same channel, user and mode only refreshes the auth token (at most every 30
     * s) and the peers; any difference replaces the channel. During a switch the grant is parked
     * in pendingJoin.
     */
    private void apply(JSONObject pendingJoin) {
        if (switching) { this.pendingJoin = pendingJoin; return; }
        if (engine == null) return;
        if (channel.equals(pendingJoin.optString("channelId")) && uid.equals(pendingJoin.optString("userId"))
                && mediaVideo == "VIDEO".equals(pendingJoin.optString("mode"))) {
            if (System.currentTimeMillis() - lastAuthRefresh >= 30000) {
                int result = engine.refreshAuthInfo(pendingJoin.optString("token"));
                observeFirstAuth(3, result);
                if (result != 0) { firstCritical(4, result); stop("MEDIA_AUTH_FAILED", true); return; }
                lastAuthRefresh = System.currentTimeMillis();
            }
            updatePeers(pendingJoin);
            syncPeers();
            return;
        }
        replaceChannel(pendingJoin);
    }

    /**
     * Stores channel and user before joining, so callbacks can compare channels; if joined() has
     * not arrived within 15 seconds the session stops.
     */
    private void join(JSONObject data) {
        if (this.engine == null || session == null) return;
        channel = data.optString("channelId");
        uid = data.optString("userId");
        lastAuthRefresh = System.currentTimeMillis();
        updatePeers(data);
        int result = this.engine.joinChannel(data.optString("token"), channel, uid, data.optString("displayName"));
        diagnostics.record(LivePublishDiagnostics.Event.JOIN_CALL, result);
        if (result != 0) { stop("RTC_JOIN_FAILED", true); return; }
        long generation = this.generation; long mediaGeneration = this.mediaGeneration; AliRtcEngine engine = this.engine;
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine) && !joined) stop("RTC_JOIN_TIMEOUT", true); }, 15000);
    }

    /**
     * Ignores results for other engines or channels and repeated successes; the first success
     * answers the start callback and emits JOINED.
     */
    private void joined(long generation, long mediaGeneration, AliRtcEngine engine, int result, String channel) {
        if (!current(generation, mediaGeneration, engine) || !this.channel.equals(channel)) return;
        if (result != 0) { stop("RTC_JOIN_FAILED", true); return; }
        if (joined) return;
        joined = true;
        diagnostics.videoStage(2);
        readiness.joined();
        subscriptions.joined(mediaGeneration);
        syncPeers();
        reply(startCallback, true, "JOINED");
        startCallback = null;
        emittedPhase = "JOINED";
        emit("JOINED", "OK");
        publishPhase();
    }

    /**
     * Tears the current engine down and sets up a new one for the next grant: it stops music,
     * saves the camera direction, clears peers and views, and releases the old engine once the
     * placeholder has drained. It then initializes with the pending grant, unless a stop or
     * another change came first; after 8 seconds without finishing, the session stops.
     */
    private void replaceChannel(JSONObject next) {
        musicScopeVersion += 1;
        music.invalidate();
        if (!music.stop(engine)) {
            stop("CAPTURE_STOP_FAILED", true);
            return;
        }
        cancelCameraFacingCheck();
        rememberCameraDirection();
        long operation = generation;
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
        placeholder.afterStop(() -> RTC.release(ticket, finish -> {
            unobserve(oldEngine);
            oldEngine.destroy(finish::run);
        }, () -> main.post(() -> {
            if (!policy.current(operation) || mediaGeneration != media || !switching) return;
            switching = false;
            grant = pendingJoin;
            pendingJoin = null;
            initialize();
            schedulePoll();
        })));
        main.postDelayed(() -> {
            if (policy.current(operation) && mediaGeneration == media && switching) {
                stop("CHANNEL_SWITCH_TIMEOUT", true);
            }
        }, 8_000);
    }

    /**
     * A peer's mode defaults to VIDEO; screen-share peers become SCREEN_AUDIO or SCREEN depending
     * on audioAllowed. The map is handed to the subscription tracker as the authorized set.
     */
    private void updatePeers(JSONObject grant) {
        peers.clear();
        JSONArray items = grant.optJSONArray("peers");
        if (items != null) {
            for (int index = 0; index < items.length(); index++) {
                JSONObject peer = items.optJSONObject(index);
                if (peer == null) continue;
                String mode = peer.optString("mode", "VIDEO");
                if ("shareScreen".equals(peer.optString("sourceType"))) {
                    mode = peer.optBoolean("audioAllowed") ? "SCREEN_AUDIO" : "SCREEN";
                }
                peers.put(peer.optString("userId"), mode);
            }
        }
        subscriptions.authorize(mediaGeneration, peers);
    }

    /**
     * Passes the engine's online users to the subscription tracker, lets it subscribe or silence
     * accordingly, then redraws tiles.
     */
    final void syncPeers() {
        AliRtcEngine current = engine;
        if (current == null || switching) return;
        subscriptions.onlineSnapshot(mediaGeneration, current.getOnlineRemoteUsers());
        subscriptions.sync(mediaGeneration);
        renderPeers();
    }

    /**
     * Returns -1 without calling the engine when there is no engine, a switch is running, or a
     * wanted subscription cannot be served yet. Muted audio is unmuted first, and one specific
     * error code triggers connection reconciliation.
     */
    private int subscribeTrack(String peer, LiveRemoteSubscriptions.Track track, boolean wanted) {
        AliRtcEngine current = engine;
        if (current == null || switching || wanted && !(joined && connectionReady && authorized())) {
            return -1;
        }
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
        if (result == android.R.attr.fontProviderAuthority) reconcileConnection(generation, mediaGeneration, current);
        return result;
    }

    /**
     * Audio is muted rather than unsubscribed; screen and camera tracks have their view removed
     * and their canvas cleared. Returns the engine's result.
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
     * Removes screen views no longer subscribed, adds newly subscribed screens, removes camera
     * tiles whose peer left or whose video state changed, then adds missing tiles (texture for
     * video, label for audio only).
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

    /**
     * Clip fills the view and crops; screen views switch their canvas to Fill instead.
     */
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
     * Accepts a frame only when all four values are finite and x in [-2, 2], y in [-4, 4], width
     * in (0, 2] and height in (0, 4]; otherwise the previous frame stays. Example:
     * {x:0,y:0.1,width:1,height:0.5} is accepted.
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

    /**
     * With a screen share, the first screen view fills the frame and other tiles stack at a
     * quarter size down its right edge, wrapping every four. Otherwise tiles form a grid, one
     * column when only the local tile exists and two otherwise. Example: 3 remotes in a 1000x2000
     * view with frame 1x0.6 give 2x2 cells of 500x600.
     */
    private void position() {
        if (localView == null) return;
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
            // Under the capture protocol the local view only joins the overlay while the camera is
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

    /**
     * Ducking is ignored; a transient loss interrupts but keeps focus, a permanent loss interrupts
     * and releases it. A later gain resumes only for the operation the transient loss recorded,
     * and only if the foreground, authorization, permissions and an uninterrupted host allow it.
     */
    final void handleAudioFocus(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) return;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            interrupted("AUDIO_INTERRUPTED", true, "AUDIO_FOCUS");
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            interrupted("AUDIO_INTERRUPTED", false, "AUDIO_FOCUS");
            return;
        }
        if (focusChange != AudioManager.AUDIOFOCUS_GAIN
                || transientFocusOperation < 0) {
            return;
        }
        long operation = transientFocusOperation;
        transientFocusOperation = -1;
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

    /**
     * Only one poll is ever queued; it runs 3 seconds later and only while a session exists.
     */
    private void schedulePoll() {
        main.removeCallbacks(poll);
        if (session != null) main.postDelayed(poll, 3000);
    }

    /**
     * On background, legacy sessions stop. Under the capture protocol a ready microphone service
     * keeps audio publishing; a preview with the music picker open is suspended; a pending
     * permission only reapplies capture; a plain preview stops; and a session is interrupted.
     */
    public void onPause() {
        transientFocusOperation = -1;
        cancelCameraFacingCheck();
        rememberCameraDirection();
        foreground = false;
        viewer.stop("APP_BACKGROUNDED");
        observeFirstState(1);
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

    /**
     * Runs after onPause; background audio and a suspended music preview are left alone, while a
     * session that was not already interrupted is interrupted now.
     */
    public void onStop() {
        if (!captureProtocol || backgroundMediaActive) return;
        if (previewOnly) {
            if (!musicPreviewSuspended) stop("PREVIEW_INTERRUPTED", false);
        } else if (session != null) {
            interrupted("APP_BACKGROUNDED");
        }
    }

    /**
     * Drops background audio mode and, where capture should continue, asks for permissions again,
     * which reapplies capture in the foreground.
     */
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

    /**
     * Reasons are tracked as a set, so a repeated start of the same reason is ignored; ending an
     * interruption only removes it and does not resume anything.
     */
    public void onHostAudioInterruption(String reason, boolean active) {
        if (active) {
            if (!hostAudioInterruptions.add(reason)) return;
            viewer.stop("AUDIO_INTERRUPTED");
            if (session != null) interrupted("AUDIO_INTERRUPTED");
            else if (previewOnly) stop("PREVIEW_INTERRUPTED", false);
        } else {
            hostAudioInterruptions.remove(reason);
        }
    }

    /**
     * Tears down music, presentation, viewer and any session, preview or leftover view when the
     * page or account changes.
     */
    public void invalidate() {
        music.invalidate();
        restorePresentation();
        viewer.stop("ACCOUNT_OR_PAGE_CHANGED");
        if (session != null || previewOnly || engine != null || localView != null) {
            stop("ACCOUNT_OR_PAGE_CHANGED", true);
        }
    }

    /**
     * closed is set only after stop(), so stop still posts the leave request and releases the
     * engine; the executors shut down last.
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
        try {
            if (presentation != null) presentation.apply(false);
        } catch (RuntimeException ignored) {}
    }

    /**
     * Carries a server-side failure code so callers can tell revocation and stale-state conflicts
     * apart from network errors.
     */
    private static final class MediaFailure extends Exception {
        final String code;

        MediaFailure(String code) {
            this.code = code;
        }
    }

    /**
     * Ends any session or preview. It snapshots the engine, ticket, token, origin and callback,
     * clears all state, answers the pending start callback, emits STOPPED, and, when notifyPage is
     * set, posts a leave request. The engine is released through the RTC lifecycle after
     * placeholder frames drain, from finally, so release happens even if view cleanup throws.
     */
    final void stop(String reason, boolean notifyPage) {
        previewOwnsAudioDuringStart = false;
        musicScopeVersion += 1L;
        musicPreviewSuspended = false;
        music.invalidate();
        music.stop(engine);
        transientFocusOperation = -1L;
        if (firstFailure != null) {
            // User stops, preview stops and page closes end the recorder without raising a
            // critical event.
            if (!"USER_STOP".equals(reason) && !"PREVIEW_STOPPED".equals(reason) && !"PAGE_CLOSED".equals(reason)) {
                firstCritical(6, firstReason(reason));
            }
            firstFailure.stop(firstReason(reason));
            firstFailure = null;
            main.removeCallbacks(firstFailureTick);
        }
        cancelCameraFacingCheck();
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
        // Invalidating the policy makes every queued callback of this session stale.
        policy.stop();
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
            // A start that was still waiting gets the stop reason as its failure code.
            reply(callback, false, reason);
            if (releaseSession != null) emit(releaseSession, "STOPPED", reason);
            // Up to three tries; a revoked session ends the retries early because the server has
            // already ended it.
            if (notifyPage && releaseToken != null && !network.isShutdown()) network.execute(() -> {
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
            placeholder.afterStop(() -> RTC.release(ticket, instance == null ? null : action -> {
                unobserve(instance);
                instance.destroy(action::run);
            }));
        }
    }

    /**
     * Each call is guarded on its own, so one engine failure does not skip the rest.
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

    /**
     * Dispatches a live event to the page's window with state, bridged phase, active flag and
     * code, plus the capture receipt under the capture protocol; nothing is sent once trust is
     * lost.
     */
    private void emit(String sessionId, String state, String reason) {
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

    /**
     * Every reply carries the current phase, viewer availability and the full capability list,
     * both at the top level and under "capabilities"; a JOINED success always reports phase
     * JOINED.
     */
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
     * Codes starting with MUSIC_ or INVALID_MUSIC_, and UNTRUSTED_LIVE_ENTRY, pass through;
     * anything else, including null, becomes INVALID_MUSIC_REQUEST.
     */
    private static String musicCode(String code){return code==null||(!code.startsWith("MUSIC_")&&!code.startsWith("INVALID_MUSIC_")&&!"UNTRUSTED_LIVE_ENTRY".equals(code))?"INVALID_MUSIC_REQUEST":code;}
    private void replyPresentation(Response callback, boolean success, String reason) {
        if (callback == null) return;
        try { callback.onCallBack(new JSONObject().put("success", success).put("protocolVersion", 1).put("immersiveRoom", presentation != null).put("code", reason).toString()); }
        catch (Exception ignored) { }
    }

    /**
     * Only the listed codes reach the page; any other message, including null and JSON parse
     * errors, becomes INVALID_REQUEST.
     */
    private static String known(String code){return !Arrays.asList("UNTRUSTED_LIVE_ENTRY","INVALID_REQUEST","UNSUPPORTED_PROTOCOL","UNKNOWN_ACTION","LIVE_BUSY","MEDIA_RELEASING","MEDIA_RELEASE_FAILED","ORIGIN_MISMATCH","INVALID_MEDIA_SESSION","AUDIO_IN_USE","UNSUPPORTED_CAPTURE_PROTOCOL","INVALID_CAPTURE_POLICY","INVALID_PREPARATION","CAPTURE_NOT_ACTIVE","STALE_CONTROLLER_EPOCH","CAPTURE_STOP_FAILED","CAPTURE_REQUIRES_FOREGROUND","USE_CAPTURE_POLICY").contains(code)?"INVALID_REQUEST":code;}
    /**
     * Reads the wanted placeholder from the response: canvas PORTRAIT or LANDSCAPE and an optional
     * 64-hex SHA-256. A canvas change or empty digest resets to a blank frame at once, and a new
     * digest starts one verified download whose result is kept only while still wanted.
     */
    private void loadPlaceholder(JSONObject state) {
        if (!captureProtocol) return;
        JSONObject media = state.optJSONObject("mediaState");
        String canvas = media == null ? "PORTRAIT" : media.optString("canvas", "PORTRAIT");
        if (!"PORTRAIT".equals(canvas) && !"LANDSCAPE".equals(canvas)) return;
        JSONObject definition = state.optJSONObject("placeholder");
        String digest = definition == null ? "" : definition.optString("sha256");
        String url = definition == null ? "" : definition.optString("url");
        // A non-empty digest that is not 64 lowercase hex characters causes the whole update to be
        // ignored.
        if (!digest.isEmpty() && !digest.matches("[a-f0-9]{64}")) return;
        String key = canvas + ":" + digest;
        boolean canvasChanged = !canvas.equals(placeholderCanvas);
        if (!key.equals(desiredPlaceholder)) {
            desiredPlaceholder = key;
            pendingPlaceholder = "";
            placeholderRequestVersion += 1L;
            if (canvasChanged || digest.isEmpty()) {
                placeholderAsset = "";
                // Blank frame size follows the canvas: 1920x1080 landscape, 1080x1920 portrait.
                placeholder.image(null, "LANDSCAPE".equals(canvas) ? 1920 : 1080, "LANDSCAPE".equals(canvas) ? 1080 : 1920);
            }
            placeholderCanvas = canvas;
        }
        // No download when there is no digest, the image is already installed or in flight, the
        // URL is not HTTPS, or the executor is shut down.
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
                // Redirects are not followed, so the image must be served from the given URL
                // itself.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(5000);
                byte[] data;
                try (InputStream input = connection.getInputStream();
                     ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] chunk = new byte[8192];
                    int count;
                    while ((count = input.read(chunk)) >= 0) {
                        // Stops reading past 12 MB.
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
                // The digest is compared before decoding, so bytes that do not match are never
                // decoded.
                if (!digest.contentEquals(actual)) throw new IllegalArgumentException();
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                // Bounds are read first; images over 16 million pixels are rejected before a full
                // decode.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || (long) bounds.outWidth * bounds.outHeight > 16_000_000L) throw new IllegalArgumentException();
                bounds.inJustDecodeBounds = false;
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                if (image == null) throw new IllegalArgumentException();
                main.post(() -> {
                    try {
                        // Installed only if the same session, generation, request and key are
                        // still current; the bitmap is recycled either way.
                        if (!closed && policy.current(owner) && Objects.equals(session, ownerSession) && request == placeholderRequestVersion && key.equals(desiredPlaceholder)) {
                            placeholder.image(image, width, height); placeholderAsset = digest; pendingPlaceholder = "";
                        }
                    } finally { image.recycle(); }
                });
            } catch (Exception ignored) {
                // A failed download clears the pending key only if it is still the current
                // request, allowing a later refresh to retry.
                main.post(() -> { if (policy.current(owner) && request == placeholderRequestVersion && key.equals(desiredPlaceholder)) pendingPlaceholder = ""; });
            }
        });
    }

    /**
     * Same device post without a status callback.
     */
    private static JSONObject devicePost(String baseUrl, String sessionId, String gateToken, String status, JSONObject body) throws Exception { return devicePost(baseUrl, sessionId, gateToken, status, body, null); }

    /**
     * Polls the engine until the camera faces the requested direction,
     * switching it once if it does not.
     */
    private final class CameraFacingCheck implements Runnable {
        final CameraFacingAttempt attempt;
        final long operation;
        /**
         * Snapshot of the serial when created; cancelCameraFacingCheck bumps the field, which
         * stops this check.
         */
        final long serial = cameraFacingSerial;

        CameraFacingCheck(CameraFacingAttempt attempt, long operation) {
            this.attempt = attempt;
            this.operation = operation;
        }

        /**
         * The full context must still match the attempt: same engine, generation, media, source
         * and identity, live camera in the foreground, no placeholder, authorized, and owner still
         * current (or a preview when there is no session).
         */
        boolean contextCurrent() {
            return serial == cameraFacingSerial
                    && engine == attempt.target
                    && generation == attempt.owner
                    && mediaGeneration == attempt.media
                    && captureSourceVersion == attempt.source
                    && attempt.identity.equals(cameraIdentity())
                    && !attempt.identity.isEmpty()
                    && !closed
                    && !switching
                    && foreground
                    && authorized()
                    && cameraPermission()
                    && cameraCaptured
                    && capture.camera()
                    && !placeholder.active()
                    && (!capture.interrupted() || resumeRequested)
                    && (session == null ? previewOnly : policy.current(attempt.owner));
        }

        boolean current() {
            // Additionally requires the operation this check was posted for.
            return contextCurrent() && capture.operation() == operation;
        }

        @Override
        public void run() {
            // Each run checks staleness first, then the deadline, before counting an attempt.
            if (!current()) return;
            if (!attempt.withinDeadline()) {
                finishUnconfirmed();
                return;
            }
            attempt.attempts++;
            try {
                // A camera that is not on yet is recorded with reason 14 and checked again later.
                if (!attempt.target.isCameraOn()) {
                    facingRecord(3, attempt.requested, null, 0, 14);
                    again();
                    return;
                }
                AliRtcEngine.AliRtcCameraDirection actual =
                        attempt.target.getCurrentCameraDirection();
                // The engine call may have taken time, so the context is checked again.
                if (!current()) return;
                facingRecord(attempt.corrected ? 5 : 3,
                        attempt.requested, actual, 0,
                        validCameraDirection(actual) ? 0 : 11);
                if (!validCameraDirection(actual)) {
                    again();
                } else if (!validCameraDirection(attempt.requested)
                        || actual == attempt.requested) {
                    savedCameraDirection = actual;
                    savedCameraIdentity = attempt.identity;
                    cancelCameraFacingCheck();
                } else if (!attempt.corrected) {
                    attempt.corrected = true;
                    int result = attempt.target.switchCamera();
                    facingRecord(4, attempt.requested,
                            actual, result, 0);
                    if (!current()) return;
                    if (result != 0) {
                        stop("CAPTURE_FAILED", true);
                    } else {
                        again();
                    }
                } else {
                    again();
                }
            } catch (RuntimeException ignored) {
                if (current()) {
                    facingRecord(5, attempt.requested, null, -1, 0);
                    stop("CAPTURE_FAILED", true);
                }
            }
        }

        /**
         * Reposts after 250 ms while time and attempts remain, otherwise ends without
         * confirmation.
         */
        private void again() {
            if (current() && attempt.withinDeadline()) {
                main.postDelayed(this, 250L);
            } else if (current()) {
                finishUnconfirmed();
            }
        }

        /**
         * Records reason 15 and cancels; the camera keeps running in whatever direction it has.
         */
        private void finishUnconfirmed() {
            facingRecord(5, attempt.requested, null, 0,
                    15);
            cancelCameraFacingCheck();
        }
    }

    private static JSONObject post(String base, String action, String token)
            throws Exception {
        return post(base, action, token, null);
    }

    /**
     * Posts the native token to the media endpoint and returns the parsed JSON body. 401, 403 and
     * 410 mean revoked, any other non-2xx means network unavailable; leave returns an empty object
     * without reading, and bodies over 16384 bytes are rejected.
     */
    private static JSONObject post(String base, String action, String token,
            IntConsumer status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(base + "/api/native/media/" + action).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(4_000);
        connection.setReadTimeout(5_000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        byte[] body = new JSONObject().put("nativeToken", token).toString()
                .getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(body.length);
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int code = connection.getResponseCode();
            // The status callback runs before status handling, so diagnostics see failures too;
            // its exceptions are ignored.
            if (status != null) {
                try {
                    status.accept(code);
                } catch (RuntimeException ignored) {
                }
            }
            if (code == 401 || code == 403 || code == 410)
                throw new MediaFailure("MEDIA_SESSION_REVOKED");
            if (code < 200 || code >= 300)
                throw new MediaFailure("NETWORK_UNAVAILABLE");
            if ("leave".equals(action)) return new JSONObject();
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    if (output.size() + read > 16384)
                        throw new MediaFailure("INVALID_MEDIA_GRANT");
                    output.write(buffer, 0, read);
                }
                return new JSONObject(new String(output.toByteArray(),
                        StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a JSON body to the device endpoint with the lease token in a header. The second
     * argument (the device id at every call site) must be 1 to 80 URL-safe characters and the
     * token 43; otherwise it fails as revoked without a request. 409 may carry a stale code, and
     * bodies over 32768 bytes are rejected.
     */
    private static JSONObject devicePost(String base, String sessionId,
            String leaseId, String leaseToken, JSONObject body,
            IntConsumer status)
            throws Exception {
        if (!sessionId.matches("[A-Za-z0-9_-]{1,80}") ||
                !leaseToken.matches("[A-Za-z0-9_-]{43}"))
            throw new MediaFailure("MEDIA_SESSION_REVOKED");
        HttpURLConnection connection = (HttpURLConnection) new URL(base
                + "/api/media/devices/" + sessionId + "/" + leaseId)
                .openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(4_000);
        connection.setReadTimeout(5_000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Media-Device-Token", leaseToken);
        byte[] encoded = body.toString().getBytes(StandardCharsets.UTF_8);
        connection.setFixedLengthStreamingMode(encoded.length);
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(encoded);
            }
            int code = connection.getResponseCode();
            if (status != null) {
                try {
                    status.accept(code);
                } catch (RuntimeException ignored) {
                }
            }
            if (code == 401 || code == 403 || code == 410)
                throw new MediaFailure("MEDIA_SESSION_REVOKED");
            // A 409 without a recognised code falls through to NETWORK_UNAVAILABLE.
            if (code == 409) {
                String conflict = conflictCode(connection.getErrorStream());
                if (conflict != null) throw new MediaFailure(conflict);
            }
            if (code < 200 || code >= 300)
                throw new MediaFailure("NETWORK_UNAVAILABLE");
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output =
                         new ByteArrayOutputStream()) {
                byte[] buffer = new byte[2048];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    if (output.size() + read > 32768)
                        throw new MediaFailure("INVALID_MEDIA_GRANT");
                    output.write(buffer, 0, read);
                }
                return new JSONObject(new String(output.toByteArray(),
                        StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads a 409 error body of up to 32768 bytes and returns only MEDIA_GENERATION_STALE or
     * MEDIA_HEALTH_STALE; anything else, an oversized body or a parse failure gives null.
     */
    private static String conflictCode(InputStream input) {
        if (input == null) return null;
        try (InputStream source = input;
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[2048];
            int read;
            while ((read = source.read(buffer)) >= 0) {
                if (output.size() + read > 32768) return null;
                output.write(buffer, 0, read);
            }
            Object code = new JSONObject(new String(output
                    .toByteArray(), StandardCharsets.UTF_8)).opt("code");
            if ("MEDIA_GENERATION_STALE".equals(code))
                return "MEDIA_GENERATION_STALE";
            return "MEDIA_HEALTH_STALE".equals(code)
                    ? "MEDIA_HEALTH_STALE" : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
