package com.chat.base.live;

import android.os.Handler;
import android.os.Looper;

import com.alivc.rtc.AliRtcEngine;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;

public final class LiveMediaController {
    final Handler main = new Handler(Looper.getMainLooper());
    private final LiveSessionPolicy policy = new LiveSessionPolicy();
    final LivePublishReadiness readiness = new LivePublishReadiness();
    private final BooleanSupplier trusted;
    private final LivePlaceholderFrames placeholder = new LivePlaceholderFrames(main);
    private long firstCaptureFps = -1;
    private long firstEncodeFps = -1;
    private long firstSendFps = -1;
    private int firstVideoState = -1;
    private String channel = "";
    private String uid = "";
    private boolean mediaVideo;
    private boolean previewOnly;

    private long generation;
    private long mediaGeneration;
    private long expiresAt;
    long lastAuthRefresh;
    String session;
    private boolean joined;
    private boolean switching;
    boolean backgroundMediaActive;
    boolean foreground = true;
    private boolean connectionReconciled;
    private boolean connectionReady = true;
    boolean microphoneCaptured;
    private boolean cameraCaptured;
    boolean audioPublishBanned;
    boolean resumeRequested;
    boolean captureProtocol;
    boolean captureApplied;
    private long resumeOperation;
    private long healthAt;
    long audioEvidenceAt;
    long videoEvidenceAt;
    private long lastHealthSent;
    volatile long captureSourceVersion;
    private long connectionVersion;
    private String emittedPhase = "CONNECTING";
    private AliRtcEngine engine;
    private JSONObject pendingJoin;
    private LivePublishDiagnostics diagnostics;
    final LiveCapturePolicy capture = new LiveCapturePolicy();
    private Response startCallback;

    /**
     * A null state maps to -1, the same sentinel the first* fields start with.
     */
    private static int state(AliRtcEngine.AliRtcPublishState state) { return state == null ? -1 : state.getValue(); }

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
     * Outside the foreground, media counts only while background media is active and the
     * microphone service is ready for this session. An expiresAt of zero or less means no expiry.
     */
    private boolean authorized() {
        return (foreground || backgroundMediaActive && LiveMicrophoneService.ready(session)) && trusted.getAsBoolean()
                && (expiresAt <= 0 || System.currentTimeMillis() < expiresAt);
    }

    /**
     * Every posted callback is checked against this before it acts. A stale generation, media
     * generation or engine, a switch in progress, or lost authorization each discards it.
     */
    final boolean current(long generation, long mediaGeneration, AliRtcEngine engine) {
        return policy.current(generation) && this.mediaGeneration == mediaGeneration && this.engine == engine && !switching && authorized();
    }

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
            diagnostics.record(LivePublishDiagnostics.Event.CAPTURE_HEALTH_GATE, capture.operation(), mask,
                    readiness.missingEvidence(), (capture.microphone() ? 1 : 0) | (capture.camera() ? 2 : 0) | (foreground ? 4 : 0) | (resumeRequested ? 8 : 0),
                    videoEvidenceAt > 0 ? Math.max(0, now - videoEvidenceAt) : -1, audioEvidenceAt > 0 ? Math.max(0, now - audioEvidenceAt) : -1);
        }
        // Health is reported only while joined, publishing, and backed by video evidence, plus
        // audio evidence when the microphone is on. Evidence older than 5000 ms does not count.
        if (captureProtocol && joined && freshCaptureEvidence() && "PUBLISHING".equals(readiness.phase())) {
            healthAt = System.currentTimeMillis();
            // A resume that matches the current operation ends the interruption. The phase is then
            // recomputed, because it was INTERRUPTED before.
            boolean recovered = resumeRequested && capture.interrupted() && capture.resumeCurrent(resumeOperation);
            if (recovered) {
                capture.recovered();
                value = phase();
            }
            // Health is throttled to one report per 2000 ms, but a recovery is always reported at
            // once.
            if (recovered || healthAt - lastHealthSent >= 2000) {
                lastHealthSent = healthAt;
                capture.observed();
                observeHealth("PUBLISHING");
            }
        }
        // A phase is sent only after join, and only when it differs from the last one sent, so
        // repeated calls do not emit duplicates.
        if (joined && !value.equals(emittedPhase)) { emittedPhase = value; emit(value, "OK"); }
    }

    private boolean freshCaptureEvidence() {
        long now = System.currentTimeMillis();
        // With the camera off or the app in the background, an active placeholder stands in for
        // camera frames. Otherwise the camera itself must be captured.
        return captureApplied && (!capture.interrupted() || resumeRequested) && (!foreground || !capture.camera() ? placeholder.active() : cameraCaptured) && videoEvidenceAt > 0 && now - videoEvidenceAt <= 5000
                && (!capture.microphone() || !audioPublishBanned && audioPermission() && microphoneCaptured && audioEvidenceAt > 0 && now - audioEvidenceAt <= 5000);
    }

    private String phase() {
        // The order decides precedence: preview, then interruption, then no session, then
        // reconnecting, then the readiness phase. RECONNECTING only appears after join.
        return previewOnly ? "PREVIEW" : captureProtocol && capture.interrupted() ? "INTERRUPTED" : session == null ? "IDLE" : joined && !connectionReady ? "RECONNECTING" : readiness.phase();
    }

    // Maps internal phases onto the ones the bridge understands.
    private static String bridgePhase(String phase) {
        if ("STOPPED".equals(phase)) {
            phase = "IDLE";
        } else if ("RECONNECTING".equals(phase)) {
            phase = "CONNECTING";
        }
        return phase;
    }

    private boolean setupCall(LivePublishDiagnostics.Event event, int result) {
        diagnostics.record(event, result);
        // Any non-zero setup result stops the whole session with MEDIA_SETUP_FAILED.
        if (result == 0) return true;
        stop("MEDIA_SETUP_FAILED", true); return false;
    }

    private void publishState(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics, boolean video,
            String channel, int oldState, int newState, int elapsed, int reason) {
        // Capture operation and source version are read on the calling thread, before posting. The
        // posted block then drops the event if a newer capture operation has started since the
        // callback fired.
        long operation = capture.operation(); long source = captureSourceVersion; main.post(() -> { if (!current(generation, mediaGeneration, engine) || (captureProtocol && !capture.resumeCurrent(operation)) || !this.channel.equals(channel)) return;
            diagnostics.record(video ? LivePublishDiagnostics.Event.VIDEO_PUBLISH_STATE : LivePublishDiagnostics.Event.AUDIO_PUBLISH_STATE, oldState, newState, elapsed, reason);
            // firstVideoState is only taken from a callback whose capture source is still the
            // current one. A state that belongs to a replaced source must not overwrite it.
            if (video && source == captureSourceVersion) { firstVideoState = newState; if (newState == 3) diagnostics.videoStage(3); }
            // A ban reason marks audio as banned unless the new state is 3, and state 3 lifts the
            // ban. Any state outside 2..3, or a ban, also clears the audio evidence, so
            // freshCaptureEvidence fails until new audio arrives.
            if (!video && captureProtocol) { if (reason == AliRtcEngine.AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByBan.getValue() && newState != 3) audioPublishBanned = true; else if (newState == 3) audioPublishBanned = false; if (newState < 2 || newState > 3 || audioPublishBanned) { clearAudioConfirmation(); audioEvidenceAt = 0; } }
            readiness.state(video, newState); publishPhase(); });
    }

    final void packet(long generation, long mediaGeneration, AliRtcEngine engine, LivePublishDiagnostics diagnostics, boolean video, String channel, int type) {
        long operation = capture.operation(); long source = captureSourceVersion;
        // Packet events are tighter than state events. They are also dropped when the capture
        // source has changed, so a first packet from an old source cannot mark readiness.
        main.post(() -> { if (!current(generation, mediaGeneration, engine) || (captureProtocol && (!capture.resumeCurrent(operation) || source != captureSourceVersion)) || !this.channel.equals(channel)) return;
            diagnostics.record(video ? LivePublishDiagnostics.Event.FIRST_VIDEO_PACKET_SENT : LivePublishDiagnostics.Event.FIRST_AUDIO_PACKET_SENT, type);
            readiness.firstPacket(video);
            publishPhase();
        });
    }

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

    private void subscriptionState(long generation, long mediaGeneration, AliRtcEngine engine, String userId, LiveRemoteSubscriptions.Track track,
            AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, String channel) {
        main.post(() -> { if (!current(generation, mediaGeneration, engine) || !this.channel.equals(channel)) return;
            boolean subscribed = newState == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed;
            // A drop is only a move from subscribing or subscribed to not subscribed or idle.
            // Other transitions count only as subscribed or not.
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

    private void reconcileConnection(long generation, long mediaGeneration, AliRtcEngine engine) {
        // This runs once per controller. It reads the status now and again after 1000 ms, and the
        // second read only happens if the same session, media and engine are still current.
        if (connectionReconciled) return;
        connectionReconciled = true;
        connectionState(generation, mediaGeneration, engine, engine.getCurrentConnectionStatus(), -1);
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine)) connectionState(generation, mediaGeneration, engine, engine.getCurrentConnectionStatus(), -1); }, 1000);
    }

    private void connectionState(long generation, long mediaGeneration, AliRtcEngine engine, AliRtcEngine.AliRtcConnectionStatus status, int reason) {
        diagnostics.record(LivePublishDiagnostics.Event.CONNECTION_STATE, status == null ? -1 : status.getValue(), reason);
        // A failed connection stops the session even before join completes. Other statuses are
        // ignored until joined.
        if (status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed) { stop("RTC_CONNECTION_FAILED", true); return; }
        if (!joined || status == null) return;
        boolean ready = status == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
        // Only a change in readiness goes on from here. Bumping connectionVersion makes any
        // earlier pending timeout see a newer version and do nothing.
        if (ready == connectionReady) return;
        connectionReady = ready; long operation = ++connectionVersion; subscriptions.connection(mediaGeneration, ready); renderPeers(); publishPhase();
        if (ready) syncPeers();
        else main.postDelayed(() -> { if (!current(generation, mediaGeneration, engine) || connectionVersion != operation || connectionReady) return;
            AliRtcEngine.AliRtcConnectionStatus current = engine.getCurrentConnectionStatus();
            if (current == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected) connectionState(generation, mediaGeneration, engine, current, -1);
            else if (current != null) stop("RTC_CONNECTION_TIMEOUT", true);
        }, 15000);
    }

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
        // Sample observation lasts 30000 ms, and then capture diagnostics end and the observer is
        // removed. If the session is no longer current by then, neither happens.
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine)) { diagnostics.stopCapture(); unobserve(engine); } }, 30000);
    }

    /**
     * Errors from unregistering are swallowed so that cleanup cannot throw from a posted task.
     */
    private static void unobserve(AliRtcEngine engine) { try { engine.unRegisterVideoSampleObserver(); } catch (Throwable ignored) { } }

    private void apply(JSONObject pendingJoin) {
        // During a switch, only the latest request is kept. Earlier pending joins are overwritten.
        if (switching) { this.pendingJoin = pendingJoin; return; }
        if (engine == null) return;
        // When channel, user and video mode are unchanged, the channel is not rejoined. Peers are
        // updated, and the token is refreshed at most once per 30000 ms.
        if (channel.equals(pendingJoin.optString("channelId")) && uid.equals(pendingJoin.optString("userId"))
                && mediaVideo == "VIDEO".equals(pendingJoin.optString("mode"))) {
            if (System.currentTimeMillis() - lastAuthRefresh >= 30000) {
                int result = engine.refreshAuthInfo(pendingJoin.optString("token"));
                observeFirstAuth(3, result);
                // A rejected token refresh ends the session, and lastAuthRefresh stays at the
                // previous value.
                if (result != 0) { firstCritical(4, result); stop("MEDIA_AUTH_FAILED", true); return; }
                lastAuthRefresh = System.currentTimeMillis();
            }
            updatePeers(pendingJoin);
            syncPeers();
            return;
        }
        replaceChannel(pendingJoin);
    }

    private void join(JSONObject data) {
        if (this.engine == null || session == null) return;
        channel = data.optString("channelId");
        uid = data.optString("userId");
        // Joining counts as an auth refresh, so a repeat request within 30000 ms will not refresh
        // the token again.
        lastAuthRefresh = System.currentTimeMillis();
        updatePeers(data);
        int result = this.engine.joinChannel(data.optString("token"), channel, uid, data.optString("displayName"));
        diagnostics.record(LivePublishDiagnostics.Event.JOIN_CALL, result);
        if (result != 0) { stop("RTC_JOIN_FAILED", true); return; }
        long generation = this.generation; long mediaGeneration = this.mediaGeneration; AliRtcEngine engine = this.engine;
        // If no joined callback arrives within 15000 ms while this join is still current, the
        // session stops with RTC_JOIN_TIMEOUT.
        main.postDelayed(() -> { if (current(generation, mediaGeneration, engine) && !joined) stop("RTC_JOIN_TIMEOUT", true); }, 15000);
    }

    private void joined(long generation, long mediaGeneration, AliRtcEngine engine, int result, String channel) {
        // The channel check drops join results for a channel that has since been replaced.
        if (!current(generation, mediaGeneration, engine) || !this.channel.equals(channel)) return;
        if (result != 0) { stop("RTC_JOIN_FAILED", true); return; }
        // A repeated join success is ignored, so the start callback is answered and JOINED is
        // emitted only once.
        if (joined) return;
        joined = true;
        diagnostics.videoStage(2);
        readiness.joined();
        subscriptions.joined(mediaGeneration);
        syncPeers();
        reply(startCallback, true, "JOINED");
        // Clearing the callback keeps any later path from replying to the start request a second
        // time.
        startCallback = null;
        // emittedPhase is set before emitting so that publishPhase does not send JOINED again.
        emittedPhase = "JOINED";
        emit("JOINED", "OK");
        publishPhase();
    }
}
