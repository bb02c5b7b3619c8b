/*
 * Receives callbacks from one AliRtcEngine and turns them into controller state changes,
 * diagnostics and stop requests. Each instance is bound to the session key current, media and
 * created. Most handlers post their work to controller.main and then check controller.current with
 * that key, so callbacks from a replaced engine or an older session are dropped. Local audio and
 * video stats are checked against capture-source snapshots taken on the callback thread before
 * they feed controller.readiness, the evidence timestamps and publishPhase. Remote presence and
 * track callbacks update controller.subscriptions, and auth expiry or a bye stops the session.
 */
package com.chat.base.live;

import android.os.SystemClock;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;

import java.util.concurrent.atomic.AtomicLong;

class LiveMediaControllerRtcNotify extends AliRtcEngineNotify {
    final LiveMediaController controller;
    /**
     * Together with media and created, this forms the session key that the handlers pass to
     * controller.current; all three are fixed at construction.
     */
    final long current;
    final long media;
    final AliRtcEngine created;
    final LivePublishDiagnostics observation;
    /**
     * Shared counter incremented once per local audio stats callback on the callback thread. Each
     * AUDIO_RAW_STATS record keeps its arrival order even though the records are written later on
     * controller.main.
     */
    final AtomicLong audioSequence;
LiveMediaControllerRtcNotify(final LiveMediaController controller, final long current, final long media, final AliRtcEngine created, final LivePublishDiagnostics observation, final AtomicLong audioSequence) {
this.controller = controller;
this.current = current;
this.media = media;
this.created = created;
this.observation = observation;
this.audioSequence = audioSequence;
}
    @Override
    public void onAudioEffectFinished(int audioEffectID) {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.music.effectFinished(created, audioEffectID);
            }
        });
    }

    /**
     * This overload carries no track, so every first audio packet is reported as audio (false). It
     * calls controller.packet directly on the callback thread, with no post.
     */
    @Override
    public void onFirstAudioPacketSent(String channelId, int elapsed) {
        controller.packet(current, media, created, observation, false, channelId, elapsed);
    }

    /**
     * Only microphone tracks count, so a first packet on any other audio track is ignored.
     */
    @Override
    public void onFirstAudioPacketSent(String channelId, AliRtcEngine.AliRtcAudioTrack track, int elapsed) {
        if (LiveMediaController.mic(track)) {
            controller.packet(current, media, created, observation, false, channelId, elapsed);
        }
    }

    /**
     * Only camera tracks count; true marks the packet as video for controller.packet.
     */
    @Override
    public void onFirstVideoPacketSent(String channelId, AliRtcEngine.AliRtcVideoTrack track, int elapsed) {
        if (LiveMediaController.camera(track)) {
            controller.packet(current, media, created, observation, true, channelId, elapsed);
        }
    }

    @Override
    public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) {
        if (stats != null) {
            // type is -1 when the sample has no track, so the raw record still logs unlabelled
            // samples.
            int sentKbitrate = stats.sentBitrate; int sentSamplesPerSec = stats.sentCount; int type=stats.track==null?-1:stats.track.getValue();
            boolean microphone = LiveMediaController.mic(stats.track); long sentBytes=stats.sendBytes;
            // The capture operation, source version and sequence are read here, before posting.
            // The main-thread checks then compare the source as it was when these stats arrived
            // with the source at run time, so a capture change in between marks the sample stale.
            long sourceRegistration = controller.capture.operation();
            long sourceVersion = controller.captureSourceVersion;
            long sequence = audioSequence.incrementAndGet();
            controller.main.post(() -> {
                boolean currentConfirmed = controller.current(current, media, created);
                // With captureProtocol off, both source checks pass automatically, leaving only
                // the session and microphone checks.
                boolean sourceCurrent =
                        !controller.captureProtocol
                                || controller.capture.resumeCurrent(sourceRegistration);
                boolean generationCurrent =
                        !controller.captureProtocol
                                || sourceVersion == controller.captureSourceVersion;
                // Flags: 1 stale session, 2 stale source, 4 not the microphone track, 8 stale source version
                observation.record(
                        LivePublishDiagnostics.Event.AUDIO_RAW_STATS,
                        type,
                        sequence,
                        sourceRegistration,
                        controller.capture.operation(),
                        media,
                        currentConfirmed
                                && sourceCurrent
                                && generationCurrent
                                && microphone ? 1L : 0L,
                        (currentConfirmed ? 0L : 1L)
                                | (sourceCurrent ? 0L : 2L)
                                | (microphone ? 0L : 4L)
                                | (generationCurrent ? 0L : 8L),
                        sentKbitrate,
                        sentBytes,
                        sentSamplesPerSec);
                // Only a sample that passes all four checks changes controller state from here on.
                if (!currentConfirmed || !sourceCurrent || !generationCurrent || !microphone) {
                    return;
                }
                // Every accepted sample overwrites these, so they hold the latest accepted values.
                controller.firstAudioBitrate = sentKbitrate;
                controller.firstAudioPackets = sentSamplesPerSec;
                controller.firstAudioStatsAt = SystemClock.elapsedRealtime();
                observation.record(
                        LivePublishDiagnostics.Event.LOCAL_AUDIO_UPLINK,
                        sentKbitrate,
                        sentBytes,
                        sentSamplesPerSec);
                if (controller.captureProtocol) {
                    boolean valid =
                            controller.captureApplied
                                    && controller.capture.microphone()
                                    && controller.microphoneCaptured
                                    && !controller.permissionPending
                                    && controller.audioPermission()
                                    && !controller.audioPublishBanned
                                    && (!controller.capture.interrupted() || controller.resumeRequested)
                                    && (controller.foreground
                                    || controller.backgroundMediaActive
                                    && LiveMicrophoneService.ready(controller.session));
                    // A pending audio confirmation survives only if it belongs to the same capture
                    // operation as this sample and audioConfirmationCurrent still holds. Otherwise
                    // it is cleared, even when the sample is valid.
                    boolean confirmed =
                            valid
                                    && controller.audioConfirmationOperation == sourceRegistration
                                    && controller.audioConfirmationCurrent();
                    if (!confirmed) {
                        controller.clearAudioConfirmation();
                    }
                    observation.record(
                            LivePublishDiagnostics.Event.CAPTURE_AUDIO_EVIDENCE,
                            sourceRegistration,
                            confirmed ? 1L : 0L,
                            valid ? 1L : 0L,
                            controller.audioPublishBanned ? 1L : 0L);
                    // An invalid sample withdraws audio evidence and returns before publishPhase,
                    // so this callback does not re-evaluate the phase.
                    if (!valid) {
                        controller.readiness.audioEvidenceLost();
                        controller.audioEvidenceAt = 0L;
                        return;
                    }
                }
                // audioFreshStats is consulted only under the capture protocol, and its sign
                // drives the timestamp below. A positive value stamps audioEvidenceAt with
                // wall-clock time, a negative one clears it, and zero leaves the previous stamp in
                // place.
                int evidence =
                        controller.captureProtocol
                                ? controller.readiness.audioFreshStats(
                                sentKbitrate,
                                sentBytes,
                                sentSamplesPerSec)
                                : 0;
                // Without the protocol the stamp is set only when both the bitrate and the sent
                // count are positive. For example, 32 and 50 stamp it, while 0 and 50 reset it to
                // 0.
                if (!controller.captureProtocol) {
                    controller.readiness.audioStats(
                            sentKbitrate,
                            sentBytes,
                            sentSamplesPerSec);
                    controller.audioEvidenceAt =
                            sentKbitrate > 0 && sentSamplesPerSec > 0
                                    ? System.currentTimeMillis()
                                    : 0L;
                } else if (evidence > 0) {
                    controller.audioEvidenceAt = System.currentTimeMillis();
                } else if (evidence < 0) {
                    controller.audioEvidenceAt = 0L;
                }
                // Reached for every accepted sample in either mode, after the evidence timestamp
                // has been updated.
                controller.publishPhase();
            });
        }
    }

    @Override
    public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) {
        // Only camera-track samples are handled; samples from any other video track are dropped
        // here.
        if(stats != null && LiveMediaController.camera(stats.track)){
        // Snapshotted before posting, for the same staleness comparison as in the audio path.
        long sourceRegistration = controller.capture.operation();
        long sourceVersion = controller.captureSourceVersion;
        // These two diagnostic records are issued straight from the callback thread with the
        // session key. The readiness update, by contrast, is posted.
        controller.diagnostic(
                current, media, created, observation,
                    LivePublishDiagnostics.Event.LOCAL_VIDEO_UPLINK,
                    stats.sentBitrate, stats.videoSendBytes,
                    stats.sentFps);
        controller.diagnostic(
                    current, media, created, observation,
                    LivePublishDiagnostics.Event.VIDEO_ENCODER,
                    stats.targetEncodeBitrate, stats.actualEncodeBitrate,
                    stats.rtt);
        int sentKbitrate = stats.sentBitrate; int sentFps=stats.sentFps;
        long videoSendBytes=stats.videoSendBytes;
            // The task carries copied primitive values rather than the stats object, and
            // handleFirstVideoStats applies them later on controller.main.
            controller.main.post(new LiveMediaControllerRtcNotifyTask(this, current, media, created, sourceRegistration, sourceVersion, videoSendBytes, sentKbitrate, sentFps));
            controller.videoStats(current, media, created, observation, sourceRegistration, sourceVersion, stats.captureFps, stats.encodeFps, stats.sentFps, stats.captureWidth, stats.captureHeight, stats.encodeWidth, stats.encodeHeight, stats.codeType, stats.avgQp, stats.renderFps);
        }
    }

    /**
     * Drops the sample if the session changed. Under the capture protocol it also drops it if the
     * capture operation no longer resumes or the source version moved since the callback.
     * Otherwise it stores the latest bytes and time, feeds readiness, sets videoEvidenceAt only
     * when bitrate and fps are both positive (800 at 0 fps resets it to 0), and re-runs
     * publishPhase.
     */
    void handleFirstVideoStats(final long current, final long media, final AliRtcEngine created, final long sourceRegistration, final long sourceVersion, final long videoSendBytes, final int sentKbitrate, final int sentFps) {
        if (!controller.current(current, media, created) || controller.captureProtocol
                && (!controller.capture.resumeCurrent(sourceRegistration)
                || sourceVersion != controller.captureSourceVersion)) {
            return;
        }
        controller.firstVideoBytes = videoSendBytes;
        controller.firstVideoStatsAt = SystemClock.elapsedRealtime();
        controller.readiness.videoSendStats(sentKbitrate, videoSendBytes, sentFps);
        controller.videoEvidenceAt = sentKbitrate > 0 && sentFps > 0
                ? System.currentTimeMillis()
                : 0L;
        controller.publishPhase();
    }

    @Override
    public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) {
        if (stats != null) {
            controller.diagnostic(
                    current, media, created, observation,
                    LivePublishDiagnostics.Event.UPLINK_NETWORK,
                    stats.availableSendKbitrate, stats.sentKbitrate,
                    stats.sentLossRate, stats.sentLossPkts,
                    stats.sentExpectedPkts, stats.lastmileDelay);
        }
    }

    @Override
    public void onRemoteUserOnLineNotify(String channelId, int elapsed) {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.subscriptions.online(media, channelId, true);
                controller.syncPeers();
            }
        });
    }

    /**
     * Going offline only re-renders peers, whereas coming online also calls syncPeers.
     */
    @Override
    public void onRemoteUserOffLineNotify(String channelId, AliRtcEngine.AliRtcUserOfflineReason reason) {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.subscriptions.online(media, channelId, false);
                controller.renderPeers();
            }
        });
    }

    @Override
    public void onRemoteTrackAvailableNotify(String channelId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.syncPeers();
                boolean remoteMic = LiveMediaController.mic(audioTrack);
                boolean remoteCamera = LiveMediaController.camera(videoTrack);
                // screen is true for both the Screen and the Both track values.
                boolean remoteScreen = videoTrack == (AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) ||
                        videoTrack == (AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth);
                controller.subscriptions.available(media, channelId, remoteMic, remoteCamera, remoteScreen);
                controller.renderPeers();
            }
        });
    }

    /**
     * This is a warning, not a stop: it records auth observation (1, 0), zeroes lastAuthRefresh
     * and then calls refresh(false), leaving the session running.
     */
    @Override
    public void onAuthInfoWillExpire() {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.observeFirstAuth(1, 0);
                controller.lastAuthRefresh=0;
                controller.refresh(false);
            }
        });
    }

    /**
     * Expiry ends the session: after the auth and critical observations, stop is called with
     * MEDIA_AUTH_EXPIRED and the same true flag that onBye passes.
     */
    @Override
    public void onAuthInfoExpired() {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.observeFirstAuth(2, 1);
                controller.firstCritical(4, 1);
                controller.stop("MEDIA_AUTH_EXPIRED",true);
            }
        });
    }

    @Override
    public void onBye(int code) {
        controller.main.post(()->{
            if(controller.current(current, media, created)){
                // The bye code is recorded before stop is called, so it is logged for the session
                // being ended.
                observation.record(
                        LivePublishDiagnostics.Event.RTC_BYE,
                        code);
                controller.stop("MEDIA_SESSION_REVOKED",true);
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focus) {
        controller.main.post(() -> {
            if (controller.current(current, media, created)) {
                controller.handleAudioFocus(focus);
            }
        });
    }
}
