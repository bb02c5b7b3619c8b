// Stand-in for the RTC engine SDK (com.alivc.rtc), not served and native: a plain device stand-in keeping its state in memory.
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An RTC engine without media: no camera, microphone, codec or network is touched, but every
 * setting, flag and view handed to it is kept and read back, and the events that follow from them
 * reach the listener and the notify object on the main looper. joinChannel records channel and
 * user and answers through onJoinChannelResult; publishing, subscribing and capture flags drive the
 * publish/subscribe state callbacks and the statistics reported every {@link #STATS_INTERVAL_MS} ms
 * while joined; audio effects keep their play/pause/stop state and volumes and end after the play
 * time of their file and loops. Remote users exist only when a test brings them in with
 * {@link #setRemoteUserOnline(String, boolean)}.
 * Calls answer 0 on success and a negative code when refused.
 */
public class AliRtcEngine {
    /** Interval of the statistics callbacks while joined. */
    public static final long STATS_INTERVAL_MS = 2000;
    /** Refusal codes. */
    public static final int ERR_INVALID_ARGUMENT = -1;
    public static final int ERR_INVALID_STATE = -2;
    public static final int ERR_DESTROYED = -3;
    /** States given to OnLocalAudioStateChanged. */
    public static final int LOCAL_AUDIO_CAPTURE_STOPPED = 0;
    public static final int LOCAL_AUDIO_CAPTURE_STARTED = 1;

    private static final int AUDIO_KBPS = 32;
    private static final int AUDIO_PACKETS_PER_SECOND = 50;

    private static AliRtcEngine instance;

    // ---- nested types -------------------------------------------------------------------------

    public enum AliRTCSdkChannelProfile {
        AliRTCSdkCommunication(0), AliRTCSdkInteractiveLive(1);
        private final int value;
        AliRTCSdkChannelProfile(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRTCSdkClientRole {
        AliRTCSdkInteractive(1), AliRTCSdkLive(2);
        private final int value;
        AliRTCSdkClientRole(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo(0), AliRtcAudioTrackMic(1), AliRtcAudioTrackDual(2), AliRtcAudioTrackBoth(3);
        private final int value;
        AliRtcAudioTrack(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo(0), AliRtcVideoTrackCamera(1), AliRtcVideoTrackScreen(2), AliRtcVideoTrackBoth(3);
        private final int value;
        AliRtcVideoTrack(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto(0), AliRtcRenderModeStretch(1), AliRtcRenderModeFill(2), AliRtcRenderModeClip(3);
        private final int value;
        AliRtcRenderMode(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcCameraDirection {
        CAMERA_INVALID(-1), CAMERA_REAR(0), CAMERA_FRONT(1);
        private final int value;
        AliRtcCameraDirection(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcCaptureOutputPreference {
        ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO(0), ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE(1),
        ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW(2);
        private final int value;
        AliRtcCaptureOutputPreference(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoEncoderOrientationMode {
        AliRtcVideoEncoderOrientationModeAdaptive(0), AliRtcVideoEncoderOrientationModeFixedLandscape(1),
        AliRtcVideoEncoderOrientationModeFixedPortrait(2);
        private final int value;
        AliRtcVideoEncoderOrientationMode(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcOrientationMode {
        AliRtcOrientationModePortrait(0), AliRtcOrientationModeLandscapeLeft(1),
        AliRtcOrientationModePortraitUpsideDown(2), AliRtcOrientationModeLandscapeRight(3),
        AliRtcOrientationModeAuto(4);
        private final int value;
        AliRtcOrientationMode(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcMuteLocalAudioMode {
        AliRtcMuteAudioModeDefault(0), AliRtcMuteAllAudioMode(1), AliRtcMuteOnlyMicAudioMode(2);
        private final int value;
        AliRtcMuteLocalAudioMode(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoFormat {
        AliRtcVideoFormatUnknow(-1), AliRtcVideoFormatBGRA(0), AliRtcVideoFormatI420(1),
        AliRtcVideoFormatNV21(2), AliRtcVideoFormatNV12(3), AliRtcVideoFormatRGBA(4),
        AliRtcVideoFormatI422(5), AliRtcVideoFormatH264(6), AliRtcVideoFormatH265(7);
        private final int value;
        AliRtcVideoFormat(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoCodecKindType {
        AliRtcVideoCodecKind_Encoder(0), AliRtcVideoCodecKind_Decoder(1);
        private final int value;
        AliRtcVideoCodecKindType(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoCodecManufacturer {
        AliRtcVideoCodecManufacturerNone(0), AliRtcVideoCodecManufacturerSoftware(1),
        AliRtcVideoCodecManufacturerHardware(2);
        private final int value;
        AliRtcVideoCodecManufacturer(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcConnectionStatus {
        AliRtcConnectionStatusInit(0), AliRtcConnectionStatusDisconnected(1), AliRtcConnectionStatusConnecting(2),
        AliRtcConnectionStatusConnected(3), AliRtcConnectionStatusReconnecting(4), AliRtcConnectionStatusFailed(5);
        private final int value;
        AliRtcConnectionStatus(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcConnectionStatusChangeReason {
        AliRtcConnectionChangedDummyReason(0), AliRtcConnectionChangedJoinChannel(1),
        AliRtcConnectionChangedLeaveChannel(2), AliRtcConnectionChangedNetworkInterrupted(3);
        private final int value;
        AliRtcConnectionStatusChangeReason(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcPublishState {
        AliRtcStatsPublishIdle(0), AliRtcStatsNoPublish(1), AliRtcStatsPublishing(2), AliRtcStatsPublished(3);
        private final int value;
        AliRtcPublishState(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcPublishStateChangedReason {
        AliRtcPublishStateChangedByNone(0), AliRtcPublishStateChangedByUser(1),
        AliRtcPublishStateChangedByJoin(2), AliRtcPublishStateChangedByLeave(3),
        AliRtcPublishStateChangedByBan(4);
        private final int value;
        AliRtcPublishStateChangedReason(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcSubscribeState {
        AliRtcStatsSubscribeIdle(0), AliRtcStatsNoSubscribe(1), AliRtcStatsSubscribing(2), AliRtcStatsSubscribed(3);
        private final int value;
        AliRtcSubscribeState(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcUserOfflineReason {
        AliRtcUserOfflineQuit(0), AliRtcUserOfflineDropped(1), AliRtcUserOfflineBecomeAudience(2);
        private final int value;
        AliRtcUserOfflineReason(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcEngineLocalDeviceType {
        AliRtcEngineLocalDeviceTypeUnknown(0), AliRtcEngineLocalDeviceTypeMic(1),
        AliRtcEngineLocalDeviceTypeSpeaker(2), AliRtcEngineLocalDeviceTypeAudioDevice(3),
        AliRtcEngineLocalDeviceTypeCamera(4);
        private final int value;
        AliRtcEngineLocalDeviceType(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcEngineLocalDeviceExceptionType {
        AliRtcEngineLocalDeviceExceptionTypeUnknown(0), AliRtcEngineLocalDeviceExceptionTypeMicOpenFail(1),
        AliRtcEngineLocalDeviceExceptionTypeMicInterrupt(2), AliRtcEngineLocalDeviceExceptionTypeCameraOpenFail(3),
        AliRtcEngineLocalDeviceExceptionTypeCameraInterrupt(4);
        private final int value;
        AliRtcEngineLocalDeviceExceptionType(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoObserPosition {
        AliRtcPositionPostCapture(1), AliRtcPositionPreRender(2), AliRtcPositionPreEncoder(4);
        private final int value;
        AliRtcVideoObserPosition(int v) { value = v; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoSourceType {
        AliRtcVideosourceCameraType(0), AliRtcVideosourceScreenShareType(1);
        private final int value;
        AliRtcVideoSourceType(int v) { value = v; }
        public int getValue() { return value; }
    }

    /** Where a video track is drawn: a view and how the picture fits it. A canvas without a view detaches. */
    public static class AliRtcVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
    }

    public static class AliEngineCameraCapturerConfiguration {
        public AliRtcCaptureOutputPreference preference = AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO;
        public AliRtcCameraDirection cameraDirection = AliRtcCameraDirection.CAMERA_FRONT;
        public int fps = 15;
    }

    public static class AliRtcVideoDimensions {
        public int width;
        public int height;

        public AliRtcVideoDimensions() { }

        public AliRtcVideoDimensions(int width, int height) { this.width = width; this.height = height; }
    }

    public static class AliRtcVideoEncoderConfiguration {
        public AliRtcVideoDimensions dimensions = new AliRtcVideoDimensions(640, 480);
        public int frameRate = 15;
        public int bitrate = 512;
        public int keyFrameInterval = 0;
        public boolean forceStrictKeyFrameInterval;
        public AliRtcVideoEncoderOrientationMode orientationMode =
                AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive;
    }

    /** One raw frame pushed into an external video source. */
    public static class AliRtcRawDataFrame {
        public AliRtcVideoFormat format = AliRtcVideoFormat.AliRtcVideoFormatUnknow;
        public byte[] frame;
        public int width;
        public int height;
        public int[] lineSize;
        public int rotation;
        public int videoFrameLength;
        public long timestamp;
    }

    public static class AliRtcAudioEffectConfig {
        public boolean needPublish;
        /** Times to play; -1 repeats without end. */
        public int loopCycles = 1;
        public int startPosMs;
        public int publishVolume = 50;
        public int playoutVolume = 50;
    }

    /** A video frame shown to an observer. */
    public static class AliRtcVideoSample {
        public AliRtcVideoFormat format = AliRtcVideoFormat.AliRtcVideoFormatUnknow;
        public byte[] data;
        public int width;
        public int height;
        public int strideY;
        public int strideU;
        public int strideV;
        public int rotate;
        public long timeStamp;
    }

    /** Sees local video frames at the positions it asks for; the defaults observe nothing. */
    public static class AliRtcVideoObserver {
        public int onGetObservedFramePosition() { return 0; }

        public boolean onLocalVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample) { return false; }

        public boolean onPreEncodeVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample) { return false; }
    }

    /** Called once the engine is destroyed. */
    public interface AliRtcDestroyListener {
        void onDestroyCompletion();
    }

    public static class AliRtcLocalAudioStats {
        public AliRtcAudioTrack track;
        public int numChannel;
        public int sampleRate;
        public int sentBitrate;
        public int sentCount;
        public long sendBytes;
    }

    public static class AliRtcLocalVideoStats {
        public AliRtcVideoTrack track;
        public int targetEncodeBitrate;
        public int actualEncodeBitrate;
        public int sentBitrate;
        public int sentFps;
        public int encodeFps;
        public int captureFps;
        public int renderFps;
        public int avgQp;
        public int captureWidth;
        public int captureHeight;
        public int encodeWidth;
        public int encodeHeight;
        public int codeType;
        public int rtt;
        public long videoSendBytes;
    }

    public static class AliRtcStats {
        public long availableSendKbitrate;
        public long sentKbitrate;
        public long rcvdKbitrate;
        public long sentBytes;
        public long rcvdBytes;
        public long sentLossRate;
        public long sentLossPkts;
        public long sentExpectedPkts;
        public long lastmileDelay;
        public long callDuration;
    }

    /** Play state of one loaded audio effect. */
    public enum AudioEffectState { PLAYING, PAUSED, STOPPED }

    private static final class AudioEffect {
        final String path;
        final AliRtcAudioEffectConfig config;
        AudioEffectState state = AudioEffectState.PLAYING;
        int publishVolume;
        int playoutVolume;
        /** Play time left to the effect's end, -1 when it has none; counted from since while playing. */
        long remaining;
        long since;
        Runnable end;

        AudioEffect(String path, AliRtcAudioEffectConfig config) {
            this.path = path;
            this.config = config;
            this.publishVolume = config.publishVolume;
            this.playoutVolume = config.playoutVolume;
        }
    }

    private static final class RemoteUser {
        final String id;
        final long since;
        AliRtcSubscribeState audio = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
        AliRtcSubscribeState camera = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
        AliRtcSubscribeState screen = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
        boolean audioPlayMuted;

        RemoteUser(String id, long since) { this.id = id; this.since = since; }
    }

    // ---- state --------------------------------------------------------------------------------

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable statsTick = this::reportStats;

    private volatile AliRtcEngineEventListener listener;
    private volatile AliRtcEngineNotify notify;
    private boolean destroyed;

    private AliRTCSdkChannelProfile channelProfile = AliRTCSdkChannelProfile.AliRTCSdkCommunication;
    private AliRTCSdkClientRole clientRole = AliRTCSdkClientRole.AliRTCSdkInteractive;
    private boolean subscribeAllAudio = true;
    private boolean subscribeAllVideo = true;

    private String channel;
    private String userId;
    private String displayName;
    private String token;
    private long joinedAt;
    private boolean joining;
    private boolean joined;
    private AliRtcConnectionStatus connection = AliRtcConnectionStatus.AliRtcConnectionStatusInit;

    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private AliRtcPublishState audioPublishState = AliRtcPublishState.AliRtcStatsPublishIdle;
    private AliRtcPublishState videoPublishState = AliRtcPublishState.AliRtcStatsPublishIdle;
    private boolean firstAudioPacketSent;
    private boolean firstVideoPacketSent;
    private boolean audioCapture;
    private boolean micMuted;
    private AliRtcMuteLocalAudioMode micMuteMode = AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault;
    private boolean speakerphone;
    private boolean audioFocusHeld = true;

    private boolean localVideoEnabled = true;
    private boolean videoCapture = true;
    private boolean previewing;
    private AliRtcVideoCanvas localCanvas;
    private AliEngineCameraCapturerConfiguration cameraConfig = new AliEngineCameraCapturerConfiguration();
    private AliRtcCameraDirection cameraDirection = AliRtcCameraDirection.CAMERA_FRONT;
    private AliRtcVideoEncoderConfiguration encoderConfig = new AliRtcVideoEncoderConfiguration();
    private AliRtcOrientationMode deviceOrientation = AliRtcOrientationMode.AliRtcOrientationModePortrait;
    private boolean externalVideo;
    private AliRtcVideoTrack externalVideoTrack;
    private AliRtcRenderMode externalRenderMode;
    private long externalFrames;
    private AliRtcVideoObserver videoObserver;

    private long audioBytes;
    private long videoBytes;
    private long lastStatsAt;

    private final Map<String, RemoteUser> remoteUsers = new LinkedHashMap<>();
    private final Map<String, AliRtcVideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, AudioEffect> effects = new LinkedHashMap<>();

    protected AliRtcEngine(Context context) {
        this.context = context;
    }

    /** The process's engine; a new one after the previous one was destroyed. */
    public static synchronized AliRtcEngine getInstance(Context context) {
        if (instance == null || instance.destroyed) {
            instance = new AliRtcEngine(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    // ---- setup --------------------------------------------------------------------------------

    public synchronized void setRtcEngineEventListener(AliRtcEngineEventListener listener) { this.listener = listener; }

    public synchronized void setRtcEngineNotify(AliRtcEngineNotify notify) { this.notify = notify; }

    public synchronized int setChannelProfile(AliRTCSdkChannelProfile profile) {
        if (destroyed) return ERR_DESTROYED;
        if (profile == null) return ERR_INVALID_ARGUMENT;
        if (joined || joining) return ERR_INVALID_STATE;
        channelProfile = profile;
        return 0;
    }

    public synchronized AliRTCSdkChannelProfile getChannelProfile() { return channelProfile; }

    public synchronized int setClientRole(AliRTCSdkClientRole role) {
        if (destroyed) return ERR_DESTROYED;
        if (role == null) return ERR_INVALID_ARGUMENT;
        clientRole = role;
        return 0;
    }

    public synchronized AliRTCSdkClientRole getCurrentClientRole() { return clientRole; }

    public synchronized int setDefaultSubscribeAllRemoteAudioStreams(boolean subscribe) {
        if (destroyed) return ERR_DESTROYED;
        subscribeAllAudio = subscribe;
        return 0;
    }

    public synchronized int setDefaultSubscribeAllRemoteVideoStreams(boolean subscribe) {
        if (destroyed) return ERR_DESTROYED;
        subscribeAllVideo = subscribe;
        return 0;
    }

    public synchronized boolean isDefaultSubscribeAllRemoteAudioStreams() { return subscribeAllAudio; }

    public synchronized boolean isDefaultSubscribeAllRemoteVideoStreams() { return subscribeAllVideo; }

    public synchronized int setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration configuration) {
        if (destroyed) return ERR_DESTROYED;
        if (configuration == null || configuration.fps <= 0) return ERR_INVALID_ARGUMENT;
        AliEngineCameraCapturerConfiguration copy = new AliEngineCameraCapturerConfiguration();
        copy.preference = configuration.preference;
        copy.fps = configuration.fps;
        copy.cameraDirection = configuration.cameraDirection;
        cameraConfig = copy;
        if (configuration.cameraDirection == AliRtcCameraDirection.CAMERA_FRONT
                || configuration.cameraDirection == AliRtcCameraDirection.CAMERA_REAR) {
            cameraDirection = configuration.cameraDirection;
        }
        return 0;
    }

    public synchronized AliEngineCameraCapturerConfiguration getCameraCapturerConfiguration() { return cameraConfig; }

    public synchronized int setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration configuration) {
        if (destroyed) return ERR_DESTROYED;
        if (configuration == null || configuration.dimensions == null
                || configuration.dimensions.width <= 0 || configuration.dimensions.height <= 0
                || configuration.frameRate <= 0 || configuration.bitrate < 0) return ERR_INVALID_ARGUMENT;
        encoderConfig = configuration;
        return 0;
    }

    public synchronized AliRtcVideoEncoderConfiguration getVideoEncoderConfiguration() { return encoderConfig; }

    public synchronized int setDeviceOrientationMode(AliRtcOrientationMode mode) {
        if (destroyed) return ERR_DESTROYED;
        if (mode == null) return ERR_INVALID_ARGUMENT;
        deviceOrientation = mode;
        return 0;
    }

    public synchronized AliRtcOrientationMode getDeviceOrientationMode() { return deviceOrientation; }

    // ---- channel ------------------------------------------------------------------------------

    /** Joins the channel; the result comes through onJoinChannelResult on the main looper. */
    public synchronized int joinChannel(String token, String channelId, String userId, String userName) {
        if (destroyed) return ERR_DESTROYED;
        if (isBlank(token) || isBlank(channelId) || isBlank(userId)) return ERR_INVALID_ARGUMENT;
        if (joined || joining) return ERR_INVALID_STATE;
        this.token = token;
        this.channel = channelId;
        this.userId = userId;
        this.displayName = userName;
        joining = true;
        final long started = SystemClock.elapsedRealtime();
        setConnection(AliRtcConnectionStatus.AliRtcConnectionStatusConnecting,
                AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedJoinChannel);
        main.post(() -> completeJoin(channelId, started));
        return 0;
    }

    private void completeJoin(String channelId, long started) {
        List<String> present;
        synchronized (this) {
            if (destroyed || !joining || !channelId.equals(channel)) return;
            joining = false;
            joined = true;
            joinedAt = SystemClock.elapsedRealtime();
            lastStatsAt = joinedAt;
            setConnection(AliRtcConnectionStatus.AliRtcConnectionStatusConnected,
                    AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedJoinChannel);
            final int elapsed = (int) (joinedAt - started);
            final String uid = userId;
            // The join result is always 0 in this stub, so no join ever fails. The real engine
            // passes a nonzero error code here when the server refuses the join, for example over
            // a bad token.
            toListener(l -> l.onJoinChannelResult(0, channelId, uid, elapsed));
            updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByJoin);
            present = new ArrayList<>(remoteUsers.keySet());
            for (String peer : present) announceRemoteUser(peer);
            main.removeCallbacks(statsTick);
            main.postDelayed(statsTick, STATS_INTERVAL_MS);
        }
    }

    public synchronized int leaveChannel() {
        if (destroyed) return ERR_DESTROYED;
        if (!joined && !joining) return 0;
        final AliRtcStats stats = stats(SystemClock.elapsedRealtime());
        leaveQuietly();
        toListener(l -> l.onLeaveChannelResult(0, stats));
        return 0;
    }

    private void leaveQuietly() {
        boolean wasJoined = joined;
        joined = false;
        joining = false;
        main.removeCallbacks(statsTick);
        if (wasJoined) updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByLeave);
        for (RemoteUser user : remoteUsers.values()) {
            user.audio = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
            user.camera = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
            user.screen = AliRtcSubscribeState.AliRtcStatsSubscribeIdle;
        }
        firstAudioPacketSent = false;
        firstVideoPacketSent = false;
        setConnection(AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected,
                AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedLeaveChannel);
    }

    public synchronized int refreshAuthInfo(String token) {
        if (destroyed) return ERR_DESTROYED;
        if (isBlank(token)) return ERR_INVALID_ARGUMENT;
        if (!joined && !joining) return ERR_INVALID_STATE;
        this.token = token;
        return 0;
    }

    public synchronized boolean isInCall() { return joined; }

    public synchronized String getChannelId() { return joined || joining ? channel : null; }

    public synchronized String getUserId() { return joined || joining ? userId : null; }

    public synchronized String getUserName() { return joined || joining ? displayName : null; }

    public synchronized String getAuthToken() { return joined || joining ? token : null; }

    public synchronized AliRtcConnectionStatus getCurrentConnectionStatus() { return connection; }

    /** Leaves, stops everything and makes getInstance answer a new engine afterwards. */
    public void destroy() { destroy(null); }

    public void destroy(AliRtcDestroyListener done) {
        synchronized (this) {
            if (!destroyed) {
                if (joined || joining) leaveQuietly();
                effects.clear();
                remoteUsers.clear();
                remoteCanvases.clear();
                localCanvas = null;
                previewing = false;
                audioCapture = false;
                videoObserver = null;
                externalVideo = false;
                listener = null;
                notify = null;
                destroyed = true;
            }
        }
        if (done != null) done.onDestroyCompletion();
    }

    public synchronized boolean isDestroyed() { return destroyed; }

    // ---- local audio --------------------------------------------------------------------------

    public synchronized int publishLocalAudioStream(boolean publish) {
        if (destroyed) return ERR_DESTROYED;
        publishAudio = publish;
        updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
        return 0;
    }

    public synchronized boolean isLocalAudioStreamPublished() { return publishAudio; }

    public synchronized int startAudioCapture() {
        if (destroyed) return ERR_DESTROYED;
        if (!audioCapture) {
            audioCapture = true;
            toListener(l -> l.OnLocalAudioStateChanged(LOCAL_AUDIO_CAPTURE_STARTED));
            updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
        }
        return 0;
    }

    public synchronized int stopAudioCapture() {
        if (destroyed) return ERR_DESTROYED;
        if (audioCapture) {
            audioCapture = false;
            toListener(l -> l.OnLocalAudioStateChanged(LOCAL_AUDIO_CAPTURE_STOPPED));
        }
        return 0;
    }

    public synchronized boolean isAudioCaptureStarted() { return audioCapture; }

    public synchronized int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        if (destroyed) return ERR_DESTROYED;
        micMuted = mute;
        micMuteMode = mode == null ? AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault : mode;
        return 0;
    }

    public synchronized boolean isLocalMicMuted() { return micMuted; }

    public synchronized AliRtcMuteLocalAudioMode getLocalMicMuteMode() { return micMuteMode; }

    public synchronized int enableSpeakerphone(boolean enable) {
        if (destroyed) return ERR_DESTROYED;
        speakerphone = enable;
        return 0;
    }

    public synchronized boolean isSpeakerOn() { return speakerphone; }

    public synchronized int abandonAudioFocus() {
        if (destroyed) return ERR_DESTROYED;
        audioFocusHeld = false;
        return 0;
    }

    public synchronized boolean isAudioFocusHeld() { return audioFocusHeld; }

    // ---- local video --------------------------------------------------------------------------

    public synchronized int enableLocalVideo(boolean enable) {
        if (destroyed) return ERR_DESTROYED;
        localVideoEnabled = enable;
        updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
        return 0;
    }

    public synchronized boolean isLocalVideoEnabled() { return localVideoEnabled; }

    public synchronized int enableVideoCapture(boolean enable) {
        if (destroyed) return ERR_DESTROYED;
        videoCapture = enable;
        return 0;
    }

    public synchronized boolean isVideoCaptureEnabled() { return videoCapture; }

    public synchronized int publishLocalVideoStream(boolean publish) {
        if (destroyed) return ERR_DESTROYED;
        publishVideo = publish;
        updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
        return 0;
    }

    public synchronized boolean isLocalVideoStreamPublished() { return publishVideo; }

    /**
     * In this stub this is always false. The real engine reports whether the secondary
     * low-resolution video stream is being published alongside the main one.
     */
    public synchronized boolean isDualStreamPublished() { return false; }

    /** A plain TextureView for a canvas; the stand-in draws nothing into it. */
    public TextureView createRenderTextureView(Context context) {
        return new TextureView(context);
    }

    public synchronized int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        if (destroyed) return ERR_DESTROYED;
        if (track != AliRtcVideoTrack.AliRtcVideoTrackCamera && track != AliRtcVideoTrack.AliRtcVideoTrackScreen) return ERR_INVALID_ARGUMENT;
        localCanvas = canvas == null || canvas.view == null ? null : canvas;
        return 0;
    }

    public synchronized AliRtcVideoCanvas getLocalViewConfig() { return localCanvas; }

    public synchronized int startPreview() {
        if (destroyed) return ERR_DESTROYED;
        if (!localVideoEnabled) return ERR_INVALID_STATE;
        previewing = true;
        updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
        return 0;
    }

    public synchronized int stopPreview() {
        if (destroyed) return ERR_DESTROYED;
        previewing = false;
        return 0;
    }

    public synchronized boolean isPreviewing() { return previewing; }

    /** The camera runs while local video is on, capture is on and the preview is started, unless an external source replaces it. */
    public synchronized boolean isCameraOn() {
        return !destroyed && localVideoEnabled && videoCapture && previewing && !externalVideo;
    }

    public synchronized int switchCamera() {
        if (destroyed) return ERR_DESTROYED;
        if (!isCameraOn()) return ERR_INVALID_STATE;
        cameraDirection = cameraDirection == AliRtcCameraDirection.CAMERA_FRONT
                ? AliRtcCameraDirection.CAMERA_REAR : AliRtcCameraDirection.CAMERA_FRONT;
        return 0;
    }

    /** The direction of the running camera, or CAMERA_INVALID while it is off. */
    public synchronized AliRtcCameraDirection getCurrentCameraDirection() {
        return isCameraOn() ? cameraDirection : AliRtcCameraDirection.CAMERA_INVALID;
    }

    public synchronized int setExternalVideoSource(boolean enable, boolean useTexture,
                                                   AliRtcVideoTrack track, AliRtcRenderMode renderMode) {
        if (destroyed) return ERR_DESTROYED;
        if (enable && track != AliRtcVideoTrack.AliRtcVideoTrackCamera && track != AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            return ERR_INVALID_ARGUMENT;
        }
        externalVideo = enable;
        externalVideoTrack = enable ? track : null;
        externalRenderMode = enable ? renderMode : null;
        if (!enable) externalFrames = 0;
        return 0;
    }

    public synchronized boolean isExternalVideoSourceEnabled() { return externalVideo; }

    public synchronized AliRtcRenderMode getExternalVideoRenderMode() { return externalRenderMode; }

    public int pushExternalVideoFrame(AliRtcRawDataFrame frame, AliRtcVideoTrack track) {
        AliRtcVideoObserver observer;
        AliRtcVideoSample sample;
        synchronized (this) {
            if (destroyed) return ERR_DESTROYED;
            if (!externalVideo || track != externalVideoTrack) return ERR_INVALID_STATE;
            if (frame == null || frame.frame == null || frame.width <= 0 || frame.height <= 0
                    || frame.format == null || frame.videoFrameLength > frame.frame.length) return ERR_INVALID_ARGUMENT;
            externalFrames++;
            updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByUser);
            observer = videoObserver;
            if (observer == null) return 0;
            sample = new AliRtcVideoSample();
            sample.format = frame.format;
            sample.data = frame.frame;
            sample.width = frame.width;
            sample.height = frame.height;
            sample.strideY = frame.lineSize != null && frame.lineSize.length > 0 ? frame.lineSize[0] : frame.width;
            sample.strideU = frame.lineSize != null && frame.lineSize.length > 1 ? frame.lineSize[1] : frame.width / 2;
            sample.strideV = frame.lineSize != null && frame.lineSize.length > 2 ? frame.lineSize[2] : frame.width / 2;
            sample.rotate = frame.rotation;
            sample.timeStamp = frame.timestamp;
        }
        AliRtcVideoSourceType source = track == AliRtcVideoTrack.AliRtcVideoTrackScreen
                ? AliRtcVideoSourceType.AliRtcVideosourceScreenShareType : AliRtcVideoSourceType.AliRtcVideosourceCameraType;
        int positions = observer.onGetObservedFramePosition();
        if ((positions & AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0) observer.onLocalVideoSample(source, sample);
        if ((positions & AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0) observer.onPreEncodeVideoSample(source, sample);
        return 0;
    }

    public synchronized long getExternalVideoFramesPushed() { return externalFrames; }

    public synchronized int registerVideoSampleObserver(AliRtcVideoObserver observer) {
        if (destroyed) return ERR_DESTROYED;
        videoObserver = observer;
        return 0;
    }

    public synchronized int unRegisterVideoSampleObserver() {
        if (destroyed) return ERR_DESTROYED;
        videoObserver = null;
        return 0;
    }

    /** No encoder runs in the stand-in, so the codec is unknown. */
    public synchronized AliRtcVideoFormat getVideoCodecType(AliRtcVideoCodecKindType kind) {
        return AliRtcVideoFormat.AliRtcVideoFormatUnknow;
    }

    /** No encoder runs in the stand-in. */
    public synchronized AliRtcVideoCodecManufacturer getCurrentEncoderManufacturer(AliRtcVideoTrack track) {
        return AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerNone;
    }

    // ---- remote users -------------------------------------------------------------------------

    /** The remote users in the channel while joined (empty otherwise). */
    public synchronized String[] getOnlineRemoteUsers() {
        if (!joined) return new String[0];
        return remoteUsers.keySet().toArray(new String[0]);
    }

    /**
     * Test entry point: a remote user (publishing microphone and camera) joins (online = true) or
     * leaves (online = false) the channel. While joined this is reported through
     * AliRtcEngineNotify.onRemoteUserOnLineNotify and onRemoteTrackAvailableNotify, or
     * onRemoteUserOffLineNotify (after any subscription of the user drops); a user who came before
     * the join is reported when the join completes.
     */
    public synchronized void setRemoteUserOnline(String remoteUserId, boolean online) {
        if (destroyed || isBlank(remoteUserId) || remoteUserId.equals(userId) && (joined || joining)) return;
        if (online) {
            if (remoteUsers.containsKey(remoteUserId)) return;
            remoteUsers.put(remoteUserId, new RemoteUser(remoteUserId, SystemClock.elapsedRealtime()));
            if (joined) announceRemoteUser(remoteUserId);
        } else {
            RemoteUser user = remoteUsers.get(remoteUserId);
            if (user == null) return;
            if (joined) {
                user.audio = changeAudio(user, user.audio, AliRtcSubscribeState.AliRtcStatsNoSubscribe);
                user.camera = changeVideo(user, AliRtcVideoTrack.AliRtcVideoTrackCamera, user.camera, AliRtcSubscribeState.AliRtcStatsNoSubscribe);
                user.screen = changeVideo(user, AliRtcVideoTrack.AliRtcVideoTrackScreen, user.screen, AliRtcSubscribeState.AliRtcStatsNoSubscribe);
            }
            remoteUsers.remove(remoteUserId);
            remoteCanvases.remove(remoteUserId + "/" + AliRtcVideoTrack.AliRtcVideoTrackCamera);
            remoteCanvases.remove(remoteUserId + "/" + AliRtcVideoTrack.AliRtcVideoTrackScreen);
            if (joined) toNotify(n -> n.onRemoteUserOffLineNotify(remoteUserId, AliRtcUserOfflineReason.AliRtcUserOfflineQuit));
        }
    }

    private void announceRemoteUser(String peer) {
        RemoteUser user = remoteUsers.get(peer);
        if (user == null) return;
        final int elapsed = (int) Math.max(0, SystemClock.elapsedRealtime() - user.since);
        toNotify(n -> n.onRemoteUserOnLineNotify(peer, elapsed));
        toNotify(n -> n.onRemoteTrackAvailableNotify(peer, AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcVideoTrack.AliRtcVideoTrackCamera));
        if (subscribeAllAudio) user.audio = changeAudio(user, user.audio, AliRtcSubscribeState.AliRtcStatsSubscribed);
        if (subscribeAllVideo) user.camera = changeVideo(user, AliRtcVideoTrack.AliRtcVideoTrackCamera, user.camera, AliRtcSubscribeState.AliRtcStatsSubscribed);
    }

    public synchronized int subscribeRemoteAudioStream(String remoteUserId, boolean subscribe) {
        if (destroyed) return ERR_DESTROYED;
        if (isBlank(remoteUserId)) return ERR_INVALID_ARGUMENT;
        if (!joined) return ERR_INVALID_STATE;
        RemoteUser user = remoteUsers.get(remoteUserId);
        if (user == null) return subscribe ? ERR_INVALID_STATE : 0;
        user.audio = changeAudio(user, user.audio, subscribe
                ? AliRtcSubscribeState.AliRtcStatsSubscribed : AliRtcSubscribeState.AliRtcStatsNoSubscribe);
        return 0;
    }

    public synchronized int subscribeRemoteVideoStream(String remoteUserId, AliRtcVideoTrack track, boolean subscribe) {
        if (destroyed) return ERR_DESTROYED;
        if (isBlank(remoteUserId) || (track != AliRtcVideoTrack.AliRtcVideoTrackCamera
                && track != AliRtcVideoTrack.AliRtcVideoTrackScreen)) return ERR_INVALID_ARGUMENT;
        if (!joined) return ERR_INVALID_STATE;
        RemoteUser user = remoteUsers.get(remoteUserId);
        if (user == null) return subscribe ? ERR_INVALID_STATE : 0;
        // The remote users of the stand-in publish no screen, so a screen subscription stays unanswered.
        AliRtcSubscribeState next = !subscribe ? AliRtcSubscribeState.AliRtcStatsNoSubscribe
                : track == AliRtcVideoTrack.AliRtcVideoTrackCamera ? AliRtcSubscribeState.AliRtcStatsSubscribed
                : AliRtcSubscribeState.AliRtcStatsSubscribing;
        if (track == AliRtcVideoTrack.AliRtcVideoTrackCamera) user.camera = changeVideo(user, track, user.camera, next);
        else user.screen = changeVideo(user, track, user.screen, next);
        return 0;
    }

    /** The subscription state of a remote user's track (audio when video is null), or null for an unknown user. */
    public synchronized AliRtcSubscribeState getRemoteSubscribeState(String remoteUserId, AliRtcVideoTrack video) {
        RemoteUser user = remoteUsers.get(remoteUserId);
        if (user == null) return null;
        if (video == null) return user.audio;
        return video == AliRtcVideoTrack.AliRtcVideoTrackScreen ? user.screen : user.camera;
    }

    public synchronized int muteRemoteAudioPlaying(String remoteUserId, boolean mute) {
        if (destroyed) return ERR_DESTROYED;
        RemoteUser user = remoteUsers.get(remoteUserId);
        if (user == null) return ERR_INVALID_ARGUMENT;
        user.audioPlayMuted = mute;
        return 0;
    }

    public synchronized boolean isRemoteAudioPlayingMuted(String remoteUserId) {
        RemoteUser user = remoteUsers.get(remoteUserId);
        return user != null && user.audioPlayMuted;
    }

    public synchronized int setRemoteViewConfig(AliRtcVideoCanvas canvas, String remoteUserId, AliRtcVideoTrack track) {
        if (destroyed) return ERR_DESTROYED;
        if (isBlank(remoteUserId) || (track != AliRtcVideoTrack.AliRtcVideoTrackCamera
                && track != AliRtcVideoTrack.AliRtcVideoTrackScreen)) return ERR_INVALID_ARGUMENT;
        String key = remoteUserId + "/" + track;
        if (canvas == null || canvas.view == null) remoteCanvases.remove(key);
        else remoteCanvases.put(key, canvas);
        return 0;
    }

    public synchronized AliRtcVideoCanvas getRemoteViewConfig(String remoteUserId, AliRtcVideoTrack track) {
        return remoteCanvases.get(remoteUserId + "/" + track);
    }

    private AliRtcSubscribeState changeAudio(RemoteUser user, AliRtcSubscribeState old, AliRtcSubscribeState next) {
        if (old == next || (old == AliRtcSubscribeState.AliRtcStatsSubscribeIdle && next == AliRtcSubscribeState.AliRtcStatsNoSubscribe)) return next;
        final String peer = user.id, in = channel;
        final int elapsed = elapsedInCall();
        toListener(l -> l.onAudioSubscribeStateChanged(peer, AliRtcAudioTrack.AliRtcAudioTrackMic, old, next, elapsed, in));
        return next;
    }

    private AliRtcSubscribeState changeVideo(RemoteUser user, AliRtcVideoTrack track, AliRtcSubscribeState old, AliRtcSubscribeState next) {
        if (old == next || (old == AliRtcSubscribeState.AliRtcStatsSubscribeIdle && next == AliRtcSubscribeState.AliRtcStatsNoSubscribe)) return next;
        final String peer = user.id, in = channel;
        final int elapsed = elapsedInCall();
        if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            toListener(l -> l.onScreenShareSubscribeStateChanged(peer, old, next, elapsed, in));
        } else {
            toListener(l -> l.onVideoSubscribeStateChanged(peer, old, next, elapsed, in));
        }
        return next;
    }

    // ---- audio effects ------------------------------------------------------------------------

    /** Starts an effect from a file (or an http(s) address); the id must not be playing already. */
    public synchronized int playAudioEffect(int soundId, String filePath, AliRtcAudioEffectConfig config) {
        if (destroyed) return ERR_DESTROYED;
        if (soundId <= 0 || isBlank(filePath) || config == null) return ERR_INVALID_ARGUMENT;
        boolean remote = filePath.startsWith("http://") || filePath.startsWith("https://");
        if (!remote && !new File(filePath).isFile()) return ERR_INVALID_ARGUMENT;
        AudioEffect current = effects.get(soundId);
        if (current != null && current.state != AudioEffectState.STOPPED) return ERR_INVALID_STATE;
        AliRtcAudioEffectConfig copy = new AliRtcAudioEffectConfig();
        copy.needPublish = config.needPublish;
        copy.loopCycles = config.loopCycles;
        copy.startPosMs = config.startPosMs;
        copy.publishVolume = clampVolume(config.publishVolume);
        copy.playoutVolume = clampVolume(config.playoutVolume);
        AudioEffect effect = new AudioEffect(filePath, copy);
        effect.remaining = remote ? -1 : playLength(filePath, copy);
        effects.put(soundId, effect);
        play(soundId, effect);
        return 0;
    }

    public synchronized int pauseAudioEffect(int soundId) {
        AudioEffect effect = effects.get(soundId);
        if (destroyed) return ERR_DESTROYED;
        if (effect == null || effect.state == AudioEffectState.STOPPED) return ERR_INVALID_STATE;
        if (effect.end != null) {
            main.removeCallbacks(effect.end);
            effect.end = null;
            effect.remaining = Math.max(0, effect.remaining - (SystemClock.uptimeMillis() - effect.since));
        }
        effect.state = AudioEffectState.PAUSED;
        return 0;
    }

    public synchronized int resumeAudioEffect(int soundId) {
        AudioEffect effect = effects.get(soundId);
        if (destroyed) return ERR_DESTROYED;
        if (effect == null || effect.state == AudioEffectState.STOPPED) return ERR_INVALID_STATE;
        if (effect.state == AudioEffectState.PAUSED) play(soundId, effect);
        effect.state = AudioEffectState.PLAYING;
        return 0;
    }

    public synchronized int stopAudioEffect(int soundId) {
        AudioEffect effect = effects.get(soundId);
        if (destroyed) return ERR_DESTROYED;
        if (effect == null) return ERR_INVALID_STATE;
        effect.state = AudioEffectState.STOPPED;
        return 0;
    }

    public synchronized int stopAllAudioEffects() {
        if (destroyed) return ERR_DESTROYED;
        for (AudioEffect effect : effects.values()) effect.state = AudioEffectState.STOPPED;
        return 0;
    }

    /** Forgets a loaded effect; a playing one is stopped first. */
    public synchronized int unloadAudioEffect(int soundId) {
        if (destroyed) return ERR_DESTROYED;
        return effects.remove(soundId) == null ? ERR_INVALID_STATE : 0;
    }

    public synchronized int setAudioEffectPublishVolume(int soundId, int volume) {
        AudioEffect effect = effects.get(soundId);
        if (destroyed) return ERR_DESTROYED;
        if (effect == null) return ERR_INVALID_STATE;
        if (volume < 0 || volume > 100) return ERR_INVALID_ARGUMENT;
        effect.publishVolume = volume;
        return 0;
    }

    public synchronized int setAudioEffectPlayoutVolume(int soundId, int volume) {
        AudioEffect effect = effects.get(soundId);
        if (destroyed) return ERR_DESTROYED;
        if (effect == null) return ERR_INVALID_STATE;
        if (volume < 0 || volume > 100) return ERR_INVALID_ARGUMENT;
        effect.playoutVolume = volume;
        return 0;
    }

    public synchronized int getAudioEffectPublishVolume(int soundId) {
        AudioEffect effect = effects.get(soundId);
        return effect == null ? ERR_INVALID_STATE : effect.publishVolume;
    }

    public synchronized int getAudioEffectPlayoutVolume(int soundId) {
        AudioEffect effect = effects.get(soundId);
        return effect == null ? ERR_INVALID_STATE : effect.playoutVolume;
    }

    /** The play state of a loaded effect, or null when none is loaded under the id. */
    public synchronized AudioEffectState getAudioEffectState(int soundId) {
        AudioEffect effect = effects.get(soundId);
        return effect == null ? null : effect.state;
    }

    /** The file of a loaded effect, or null. */
    public synchronized String getAudioEffectPath(int soundId) {
        AudioEffect effect = effects.get(soundId);
        return effect == null ? null : effect.path;
    }

    /**
     * The effect's play time to its end: the file's length (read from its header, as javax.sound
     * reads WAV, AIFF and AU) times its loops, less the start position; -1 when it repeats without
     * end or its length cannot be read (the stand-in decodes nothing else).
     */
    private static long playLength(String path, AliRtcAudioEffectConfig config) {
        if (config.loopCycles < 0) return -1;
        try {
            javax.sound.sampled.AudioFileFormat file = javax.sound.sampled.AudioSystem.getAudioFileFormat(new File(path));
            if (file.getFrameLength() < 0 || file.getFormat().getFrameRate() <= 0) return -1;
            long length = (long) (file.getFrameLength() * 1000.0 / file.getFormat().getFrameRate());
            return Math.max(0, length * Math.max(1, config.loopCycles) - config.startPosMs);
        } catch (java.io.IOException | javax.sound.sampled.UnsupportedAudioFileException unreadable) {
            return -1;
        }
    }

    /** Plays the effect on from its remaining time: at its end it stops and onAudioEffectFinished is called. */
    private void play(int soundId, AudioEffect effect) {
        if (effect.remaining < 0) return;
        effect.since = SystemClock.uptimeMillis();
        effect.end = () -> {
            synchronized (this) {
                if (destroyed || effects.get(soundId) != effect || effect.state != AudioEffectState.PLAYING) return;
                effect.state = AudioEffectState.STOPPED;
                effect.end = null;
            }
            toNotify(n -> n.onAudioEffectFinished(soundId));
        };
        main.postDelayed(effect.end, effect.remaining);
    }

    // ---- publishing and statistics ------------------------------------------------------------

    private boolean audioFlowing() {
        return joined && publishAudio && audioCapture && !micMuted;
    }

    private boolean videoFlowing() {
        return joined && publishVideo
                && (externalVideo ? externalFrames > 0 : localVideoEnabled && videoCapture && previewing);
    }

    private void updatePublishStates(AliRtcPublishStateChangedReason reason) {
        AliRtcPublishState audioNext = !joined ? AliRtcPublishState.AliRtcStatsPublishIdle
                : publishAudio ? AliRtcPublishState.AliRtcStatsPublished : AliRtcPublishState.AliRtcStatsNoPublish;
        AliRtcPublishState videoNext = !joined ? AliRtcPublishState.AliRtcStatsPublishIdle
                : publishVideo && (localVideoEnabled || externalVideo) ? AliRtcPublishState.AliRtcStatsPublished : AliRtcPublishState.AliRtcStatsNoPublish;
        final String in = channel;
        final int elapsed = elapsedInCall();
        if (audioNext != audioPublishState) {
            final AliRtcPublishState old = audioPublishState;
            audioPublishState = audioNext;
            toListener(l -> l.onAudioPublishStateChanged(AliRtcAudioTrack.AliRtcAudioTrackMic, old, audioNext, elapsed, in, reason));
        }
        if (videoNext != videoPublishState) {
            final AliRtcPublishState old = videoPublishState;
            videoPublishState = videoNext;
            toListener(l -> l.onVideoPublishStateChanged(old, videoNext, elapsed, in, reason));
        }
        if (!firstAudioPacketSent && audioFlowing()) {
            firstAudioPacketSent = true;
            toNotify(n -> n.onFirstAudioPacketSent(in, AliRtcAudioTrack.AliRtcAudioTrackMic, elapsed));
        }
        if (!firstVideoPacketSent && videoFlowing()) {
            firstVideoPacketSent = true;
            toNotify(n -> n.onFirstVideoPacketSent(in, AliRtcVideoTrack.AliRtcVideoTrackCamera, elapsed));
        }
    }

    public synchronized AliRtcPublishState getAudioPublishState() { return audioPublishState; }

    public synchronized AliRtcPublishState getVideoPublishState() { return videoPublishState; }

    private void reportStats() {
        synchronized (this) {
            if (destroyed || !joined) return;
            long now = SystemClock.elapsedRealtime();
            long span = Math.max(1, now - lastStatsAt);
            lastStatsAt = now;
            boolean audio = audioFlowing();
            boolean video = videoFlowing();
            // The sent bitrates here are the fixed audio rate and the configured video bitrate
            // rather than anything measured. Loss, QP, round-trip time and last-mile delay stay 0.
            // The real engine fills these statistics from its actual encoder and network.
            int audioKbps = audio ? AUDIO_KBPS : 0;
            int videoKbps = video ? encoderConfig.bitrate : 0;
            audioBytes += audioKbps * 1000L / 8L * span / 1000L;
            videoBytes += videoKbps * 1000L / 8L * span / 1000L;
            updatePublishStates(AliRtcPublishStateChangedReason.AliRtcPublishStateChangedByNone);

            AliRtcLocalAudioStats a = new AliRtcLocalAudioStats();
            a.track = AliRtcAudioTrack.AliRtcAudioTrackMic;
            a.numChannel = 1;
            a.sampleRate = 48000;
            a.sentBitrate = audioKbps;
            a.sentCount = audio ? AUDIO_PACKETS_PER_SECOND : 0;
            a.sendBytes = audioBytes;

            AliRtcLocalVideoStats v = new AliRtcLocalVideoStats();
            v.track = AliRtcVideoTrack.AliRtcVideoTrackCamera;
            int fps = video ? (externalVideo ? encoderConfig.frameRate : Math.min(cameraConfig.fps, encoderConfig.frameRate)) : 0;
            v.captureFps = video ? (externalVideo ? fps : cameraConfig.fps) : 0;
            v.encodeFps = fps;
            v.sentFps = fps;
            v.renderFps = localCanvas != null && previewing ? fps : 0;
            v.targetEncodeBitrate = video ? encoderConfig.bitrate : 0;
            v.actualEncodeBitrate = videoKbps;
            v.sentBitrate = videoKbps;
            v.captureWidth = video ? encoderConfig.dimensions.width : 0;
            v.captureHeight = video ? encoderConfig.dimensions.height : 0;
            v.encodeWidth = v.captureWidth;
            v.encodeHeight = v.captureHeight;
            v.codeType = AliRtcVideoFormat.AliRtcVideoFormatUnknow.getValue();
            v.avgQp = 0;
            v.rtt = 0;
            v.videoSendBytes = videoBytes;

            AliRtcStats s = stats(now);
            toNotify(n -> n.onRtcLocalAudioStats(a));
            toNotify(n -> n.onRtcLocalVideoStats(v));
            toNotify(n -> n.onAliRtcStats(s));
            main.postDelayed(statsTick, STATS_INTERVAL_MS);
        }
    }

    private AliRtcStats stats(long now) {
        AliRtcStats s = new AliRtcStats();
        long sent = (audioFlowing() ? AUDIO_KBPS : 0) + (videoFlowing() ? encoderConfig.bitrate : 0);
        s.sentKbitrate = sent;
        s.availableSendKbitrate = joined ? Math.max(sent, encoderConfig.bitrate + AUDIO_KBPS) : 0;
        s.sentBytes = audioBytes + videoBytes;
        s.sentLossRate = 0;
        s.sentLossPkts = 0;
        s.sentExpectedPkts = s.sentBytes / 1200L;
        s.lastmileDelay = 0;
        s.callDuration = joined ? (now - joinedAt) / 1000L : 0;
        return s;
    }

    // ---- internals ----------------------------------------------------------------------------

    private interface ListenerCall { void run(AliRtcEngineEventListener l); }

    private interface NotifyCall { void run(AliRtcEngineNotify n); }

    private void toListener(ListenerCall call) {
        main.post(() -> { AliRtcEngineEventListener l = listener; if (l != null) call.run(l); });
    }

    private void toNotify(NotifyCall call) {
        main.post(() -> { AliRtcEngineNotify n = notify; if (n != null) call.run(n); });
    }

    private void setConnection(AliRtcConnectionStatus status, AliRtcConnectionStatusChangeReason reason) {
        if (connection == status) return;
        connection = status;
        toListener(l -> l.onConnectionStatusChange(status, reason));
    }

    private int elapsedInCall() {
        return joined ? (int) (SystemClock.elapsedRealtime() - joinedAt) : 0;
    }

    private static int clampVolume(int volume) { return Math.max(0, Math.min(100, volume)); }

    private static boolean isBlank(String value) { return value == null || value.trim().isEmpty(); }

    public Context getContext() { return context; }
}
