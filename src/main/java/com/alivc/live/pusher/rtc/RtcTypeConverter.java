/*
 * Translates values between the live pusher and player types and the RTC engine's types, in both
 * directions, and builds the configuration objects and strings that engine setup needs. Every
 * member is static and the only shared state is the log tag, so the methods need no particular
 * call order. Most enum converters walk an if-else chain and send any unmatched value, null
 * included, to a fixed fallback; toImageFormat and toVideoFormat instead return null. Settings
 * come in through fillTranscodingDefaults and parseAuthInfo, JSON option strings go out of the
 * build methods, and removeCanvasView posts view removal to the UI thread.
 */
package com.alivc.live.pusher.rtc;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveAudioEffectBeautifyMode;
import com.alivc.live.annotations.AlivcLiveAudioEffectEqualizationBandFrequency;
import com.alivc.live.annotations.AlivcLiveAudioEffectReverbParamType;
import com.alivc.live.annotations.AlivcLiveAudioFrameObserverOperationMode;
import com.alivc.live.annotations.AlivcLiveAudioFrameObserverUserDefinedInfoBitMask;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveAudioSource;
import com.alivc.live.annotations.AlivcLiveCameraCaptureOutputPreference;
import com.alivc.live.annotations.AlivcLiveChannelProfile;
import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveMuteLocalAudioMode;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveRecordAudioQuality;
import com.alivc.live.annotations.AlivcLiveRecordMediaFormat;
import com.alivc.live.annotations.AlivcLiveRecordStreamType;
import com.alivc.live.annotations.AlivcLiveStreamProtocol;
import com.alivc.live.annotations.AlivcLiveSubscribeState;
import com.alivc.live.annotations.AlivcLiveUserOfflineReason;
import com.alivc.live.annotations.AlivcLiveVideoCodecManufacturer;
import com.alivc.live.annotations.AlivcLiveVideoMirrorMode;
import com.alivc.live.biz.utils.RtcAuthUtils;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayRenderMode;
import com.alivc.live.player.annotations.AlivcLivePlayRotationMode;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSampleRateEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcImageFormat;
import com.alivc.live.pusher.AlivcLiveAudioEffectConfig;
import com.alivc.live.pusher.AlivcLiveAudioFrameObserverConfig;
import com.alivc.live.pusher.AlivcLiveMixSourceType;
import com.alivc.live.pusher.AlivcLiveMixStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushAudioEffectReverbMode;
import com.alivc.live.pusher.AlivcLivePushAudioEffectVoiceChangeMode;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushExternalAudioStreamConfig;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.live.pusher.AlivcLivePusherRawDataSample;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcLiveTranscodingCropModeEnum;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewRotationEnum;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.utils.AlivcLog;

/**
 * Every method is static and works only on its arguments; there are no instance fields, so the
 * class is used without being constructed.
 */
public class RtcTypeConverter {
    /**
     * Tag passed to every AlivcLog call in this class, so all of its info, warning and error lines
     * share one tag.
     */
    private static final String LOG_TAG = "c";

    /**
     * Returns the same key literal that buildDowngradeJson writes inside its "video" object, so
     * callers can refer to that option by name; the two literals must be kept in step.
     */
    public static String getDowngradeOptionKey() {
        return "user_specified_enable_downgrade";
    }

    /**
     * Maps the engine's connection status to the pusher's status one value at a time. Any value
     * not listed, including null, falls through to CONNECTED rather than to INIT or FAILED, so an
     * unmapped engine status is reported as connected.
     */
    public static AlivcLiveConnectionStatus toConnectionStatus(AliRtcEngine.AliRtcConnectionStatus code) {
        if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusInit) {
            return AlivcLiveConnectionStatus.INIT;
        } else if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected) {
            return AlivcLiveConnectionStatus.DISCONNECTED;
        } else if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnecting) {
            return AlivcLiveConnectionStatus.CONNECTING;
        } else if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected) {
            return AlivcLiveConnectionStatus.CONNECTED;
        } else if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting) {
            return AlivcLiveConnectionStatus.RECONNECTING;
        } else if (code == AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed) {
            return AlivcLiveConnectionStatus.FAILED;
        } else {
            return AlivcLiveConnectionStatus.CONNECTED;
        }
    }

    /**
     * Converts the reason for a connection status change. The thirteen listed engine reasons map
     * one to one; anything else, null included, is reported as CHANGED_DUMMY_REASON, the same
     * value the dummy reason itself maps to.
     */
    public static AlivcLiveConnectionStatusChangeReason
    toConnectionStatusChangeReason(AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
        if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedDummyReason) {
            return AlivcLiveConnectionStatusChangeReason.CHANGED_DUMMY_REASON;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionMediaPathChanged) {
            return AlivcLiveConnectionStatusChangeReason.MEDIA_PATH_CHANGED;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingHeartbeatTimeout) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_HEARTBEAT_TIMEOUT;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingHeartbeatAlive) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_HEARTBEAT_ALIVE;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingHttpDnsResolved) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_HTTP_DNS_RESOLVED;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingHttpDnsFailure) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_HTTP_DNS_FAILURE;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingGslbFailure) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_GSLB_FAILURE;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingGslbSucccess) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_GSLB_SUCCCESS;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingJoinRoomFailure) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_JOIN_ROOM_FAILURE;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingJoinRoomSuccess) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_JOIN_ROOM_SUCCESS;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingLeaveRoom) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_LEAVE_ROOM;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionSignalingConnecting) {
            return AlivcLiveConnectionStatusChangeReason.SIGNALING_CONNECTING;
        } else if (reason == AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkInterrupted) {
            return AlivcLiveConnectionStatusChangeReason.CHANGED_NETWORK_INTERRUPTED;
        } else {
            return AlivcLiveConnectionStatusChangeReason.CHANGED_DUMMY_REASON;
        }
    }

    /**
     * Maps the engine's network quality grade to the pusher's grade; the six known grades map
     * directly and any other input, including null, becomes UNKNOWN, so callers can tell an
     * unmapped grade apart from DISCONNECT.
     */
    public static AlivcLiveNetworkQuality toNetworkQuality(AliRtcEngine.AliRtcNetworkQuality quality) {
        if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkExcellent) {
            return AlivcLiveNetworkQuality.EXCELLENT;
        } else if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood) {
            return AlivcLiveNetworkQuality.GOOD;
        } else if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkPoor) {
            return AlivcLiveNetworkQuality.POOR;
        } else if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkBad) {
            return AlivcLiveNetworkQuality.BAD;
        } else if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkVeryBad) {
            return AlivcLiveNetworkQuality.VERY_BAD;
        } else if (quality == AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkDisconnected) {
            return AlivcLiveNetworkQuality.DISCONNECT;
        } else {
            return AlivcLiveNetworkQuality.UNKNOWN;
        }
    }

    /**
     * Maps the remote subscribe state. Null or an unlisted state is reported as SUBSCRIBED, the
     * same result as a real subscribed state, so callers cannot distinguish the two.
     */
    public static AlivcLiveSubscribeState toSubscribeState(AliRtcEngine.AliRtcSubscribeState state) {
        if (state == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribeIdle) {
            return AlivcLiveSubscribeState.IDLE;
        } else if (state == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsNoSubscribe) {
            return AlivcLiveSubscribeState.NO_SUBSCRIBE;
        } else if (state == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribing) {
            return AlivcLiveSubscribeState.SUBSCRIBING;
        } else if (state == AliRtcEngine.AliRtcSubscribeState.AliRtcStatsSubscribed) {
            return AlivcLiveSubscribeState.SUBSCRIBED;
        } else {
            return AlivcLiveSubscribeState.SUBSCRIBED;
        }
    }

    /**
     * Maps why a remote user went offline; anything other than the three listed reasons, null
     * included, is treated as a plain quit.
     */
    public static AlivcLiveUserOfflineReason toUserOfflineReason(AliRtcEngine.AliRtcUserOfflineReason reason) {
        if (reason == AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineQuit) {
            return AlivcLiveUserOfflineReason.USER_OFFLINE_QUIT;
        } else if (reason == AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineDropped) {
            return AlivcLiveUserOfflineReason.USER_OFFLINE_DROPPED;
        } else if (reason == AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineBecomeAudience) {
            return AlivcLiveUserOfflineReason.USER_OFFLINE_BECOME_AUDIENCE;
        } else {
            return AlivcLiveUserOfflineReason.USER_OFFLINE_QUIT;
        }
    }

    /**
     * Maps the engine's codec vendor to the pusher enum. The explicit Unknown case and the final
     * fallback both yield UNKNOWN, so null and any unlisted vendor look the same as an
     * engine-reported unknown vendor.
     */
    public static AlivcLiveVideoCodecManufacturer toVideoCodecManufacturer(AliRtcEngine.AliRtcVideoCodecManufacturer manufacturer) {
        if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufactureropenH264) {
            return AlivcLiveVideoCodecManufacturer.OPEN_H264;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerX264) {
            return AlivcLiveVideoCodecManufacturer.X264;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerX265) {
            return AlivcLiveVideoCodecManufacturer.X265;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerS265) {
            return AlivcLiveVideoCodecManufacturer.S265;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerFFMPEG) {
            return AlivcLiveVideoCodecManufacturer.FFMPEG;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerQsvIntel) {
            return AlivcLiveVideoCodecManufacturer.QSV_INTEL;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerNvidia) {
            return AlivcLiveVideoCodecManufacturer.NVIDIA;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerAMD) {
            return AlivcLiveVideoCodecManufacturer.AMD;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerMicrosoft) {
            return AlivcLiveVideoCodecManufacturer.MICROSOFT;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerVideoToolbox) {
            return AlivcLiveVideoCodecManufacturer.VIDEO_TOOL_BOX;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerMediaCodec) {
            return AlivcLiveVideoCodecManufacturer.MEDIA_CODEC;
        } else if (manufacturer == AliRtcEngine.AliRtcVideoCodecManufacturer.AliRtcVideoCodecManufacturerUnknown) {
            return AlivcLiveVideoCodecManufacturer.UNKNOWN;
        } else {
            return AlivcLiveVideoCodecManufacturer.UNKNOWN;
        }
    }

    /**
     * Picks the play stream type from a video source type: only the screen-share source yields
     * STREAM_SCREEN, and every other source, null included, is treated as camera.
     */
    public static AlivcLivePlayVideoStreamType toPlayStreamTypeFromSourceType(AliRtcEngine.AliRtcVideoSourceType type) {
        if (type == AliRtcEngine.AliRtcVideoSourceType.AliRTCSdkVideoSourceScreenShareType) {
            return AlivcLivePlayVideoStreamType.STREAM_SCREEN;
        } else {
            return AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        }
    }

    /**
     * Same choice keyed on the video track instead; toVideoTrack is its inverse for the two known
     * tracks, and any other track, null included, becomes STREAM_CAMERA.
     */
    public static AlivcLivePlayVideoStreamType toPlayStreamTypeFromTrack(AliRtcEngine.AliRtcVideoTrack track) {
        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            return AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            return AlivcLivePlayVideoStreamType.STREAM_SCREEN;
        } else {
            return AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        }
    }

    /**
     * Converts the engine's pixel format to the pusher's image format. Unlike most converters here
     * there is no fallback value: an unlisted format or null yields null, which toPushVideoFrame
     * stores as the frame format as it is.
     */
    public static AlivcImageFormat toImageFormat(AliRtcEngine.AliRtcVideoFormat format) {
        if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatBGR24) {
            return AlivcImageFormat.IMAGE_FORMAT_BGR;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGB24) {
            return AlivcImageFormat.IMAGE_FORMAT_RGB;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatARGB) {
            return AlivcImageFormat.IMAGE_FORMAT_ARGB;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatBGRA) {
            return AlivcImageFormat.IMAGE_FORMAT_BGRA;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA) {
            return AlivcImageFormat.IMAGE_FORMAT_RGBA;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420) {
            return AlivcImageFormat.IMAGE_FORMAT_YUV420P;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV21) {
            return AlivcImageFormat.IMAGE_FORMAT_YUVNV21;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV12) {
            return AlivcImageFormat.IMAGE_FORMAT_YUVNV12;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D) {
            return AlivcImageFormat.IMAGE_FORMAT_TEXTURE_2D;
        } else if (format == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTextureOES) {
            return AlivcImageFormat.IMAGE_FORMAT_TEXTURE_OES;
        }
        return null;
    }

    /**
     * Maps the publish state; null or any unlisted state becomes IDLE, so an unknown state reads
     * the same as the engine's own idle state.
     */
    public static AlivcLivePublishState toPublishState(AliRtcEngine.AliRtcPublishState state) {
        if (state == AliRtcEngine.AliRtcPublishState.AliRtcStatsPublishIdle) {
            return AlivcLivePublishState.IDLE;
        } else if (state == AliRtcEngine.AliRtcPublishState.AliRtcStatsNoPublish) {
            return AlivcLivePublishState.NO_PUBLISH;
        } else if (state == AliRtcEngine.AliRtcPublishState.AliRtcStatsPublishing) {
            return AlivcLivePublishState.PUBLISHING;
        } else if (state == AliRtcEngine.AliRtcPublishState.AliRtcStatsPublished) {
            return AlivcLivePublishState.PUBLISHED;
        } else {
            return AlivcLivePublishState.IDLE;
        }
    }

    /**
     * Copies the engine audio frame's seven fields into a new pusher frame. A null input returns
     * the frame as built by the default constructor rather than null, so callers get an object
     * either way; toEngineAudioFrame performs the reverse copy with the same fields.
     */
    public static AlivcLivePushAudioFrame toPushAudioFrame(AliRtcEngine.AliRtcAudioFrame frame) {
        AlivcLivePushAudioFrame result = new AlivcLivePushAudioFrame();
        if (frame == null) {
            return result;
        }
        result.dataPtr = frame.dataPtr;
        result.data = frame.data;
        result.numSamples = frame.numSamples;
        result.bytesPerSample = frame.bytesPerSample;
        result.numChannels = frame.numChannels;
        result.sampleRate = frame.sampleRate;
        result.samplesPerSec = frame.samplesPerSec;
        return result;
    }

    /**
     * Turns a local device exception into a push error and attaches the message. The chain starts
     * from ALIVC_COMMON_RETURN_FAILED, which is kept for null and any unlisted type; each listed
     * microphone, speaker, audio, camera, display or video type replaces it with the matching
     * device error.
     */
    public static AlivcLivePushError toPushError(AliRtcEngine.AliRtcEngineLocalDeviceExceptionType type, String msg) {
        AlivcLivePushError result = AlivcLivePushError.ALIVC_COMMON_RETURN_FAILED;
        if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeMicOpenFail) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_MIC_OPEN_FAIL;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeMicInterrupt) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_MIC_INTERRUPT;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeMicAuthFail) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_MIC_AUTH_FAIL;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeMicNotAvailable) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_MIC_NOT_AVAILABLE;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeSpeakerOpenFail) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_SPEAKER_OPEN_FAIL;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeSpeakerInterrupt) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_SPEAKER_INTERRUPT;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeSpeakerNotAvailable) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_SPEAKER_NOT_AVAILABLE;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeAudioDeviceException) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_AUDIO_DEVICE_EXCEPTION;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeCameraOpenFail) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_CAMERA_OPEN_FAIL;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeCameraInterrupt) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_CAMERA_INTERRUPT;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeCameraAuthFail) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_CAMERA_AUTH_FAIL;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeDisplayExecption) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_DISPLAY_EXCEPTION;
        } else if (type == AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.AliEngineLocalDeviceExceptionTypeVideoDeviceException) {
            result = AlivcLivePushError.ALIVC_LIVE_PUSHER_DEVICE_ERROR_VIDEO_DEVICE_EXCEPTION;
        }
        // The message is set on the returned constant itself rather than on a new object, so each
        // call replaces whatever message an earlier call left on that same constant.
        result.setMsg(msg);
        return result;
    }

    /**
     * Builds a pusher video frame from an engine video sample by copying plane buffers, raw data,
     * size, strides, rotation, extra data, texture id, matrix and GL context. The sample must be
     * non-null because its fields are read without a check.
     */
    public static AlivcLivePushVideoFrame toPushVideoFrame(AliRtcEngine.AliRtcVideoSample sample) {
        AlivcLivePushVideoFrame result = new AlivcLivePushVideoFrame();
        result.dataFrameY = sample.dataFrameY;
        result.dataFrameU = sample.dataFrameU;
        result.dataFrameV = sample.dataFrameV;

        result.data = sample.data;
        // The format goes through toImageFormat, so an engine format outside the ten mapped ones
        // leaves the frame format null while every other field is still copied.
        result.format = toImageFormat(sample.format);

        result.width = sample.width;
        result.height = sample.height;
        result.strideY = sample.strideY;
        result.strideU = sample.strideU;
        result.strideV = sample.strideV;
        result.rotate = sample.rotate;
        result.extraData = sample.extraData;
        // Field names differ between the two types here and on the GL context line below
        // (textureid to textureId, glContex to glContext); these two assignments are what pair
        // them.
        result.textureId = sample.textureid;
        result.matrix = sample.matrix;
        result.glContext = sample.glContex;

        return result;
    }

    /**
     * Derives a stream name from the ids and channel. The four parts are joined with underscores,
     * the media part is "audio" for pure-audio streams and "camera" otherwise, and the URL-encoded
     * text is placed under a fixed domain in an RTMP-prefixed URL whose digest forms the name. For
     * appId "a", sdkAppId "b", channel "c" and video, the joined text is "a_b_c_camera", encoding
     * leaves it unchanged, and the result is "AL-" followed by the digest of the prefix plus
     * "live.aliyun.com/live/a_b_c_camera".
     */
    public static String buildStreamName(String appId, String sdkAppId, String channel, boolean pureAudio) {
        String domain = "live.aliyun.com";
        String type = pureAudio ? "audio" : "camera";
        String name = "";
        try {
            String str = String.format("%s_%s_%s_%s", appId, sdkAppId, channel, type);
            // Appending an empty string turns the charset into its name, "UTF-8", which is the
            // form this URLEncoder.encode overload takes; characters such as slashes become
            // percent escapes and spaces become plus signs before hashing.
            name = URLEncoder.encode(str, StandardCharsets.UTF_8 + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The prefix comes from the RTMP protocol constant, so the digest input depends on that
        // prefix as well as on the encoded name; changing either changes every derived stream
        // name.
        String srcUrl = String.format("%s%s/live/%s", AlivcLiveStreamProtocol.AlivcLiveStreamRtmp.getPrefix(), domain, name);
        return String.format("AL-%s", RtcAuthUtils.digest(srcUrl));
    }

    /**
     * Fills unset fields of the transcoding config from the push config in place and returns the
     * same object. Integers at or below zero and null enums count as unset, and fields that are
     * already set are left alone. If either argument is null the first argument is returned
     * untouched, and that may itself be null.
     */
    public static AlivcLiveTranscodingConfig fillTranscodingDefaults(AlivcLiveTranscodingConfig transcodingConfig, AlivcLivePushConfig pushConfig) {

        if (transcodingConfig == null || pushConfig == null) {
            return transcodingConfig;
        }
        StringBuilder causeBuilder = new StringBuilder();
        // Each filled field appends "name: [old->new], " to the cause text; for example a width of
        // 0 with a push width of 720 adds "videoWidth: [0->720], ".
        if (transcodingConfig.videoWidth <= 0) {
            int width = pushConfig.getWidth();
            causeBuilder.append("videoWidth: [")
                    .append(transcodingConfig.videoWidth)
                    .append("->").append(width).append("], ");
            // The append comes before this assignment so the log shows the old value before it is
            // overwritten; the other fields follow the same order.
            transcodingConfig.videoWidth = width;
        }
        if (transcodingConfig.videoHeight <= 0) {
            int height = pushConfig.getHeight();
            causeBuilder.append("videoHeight: [")
                    .append(transcodingConfig.videoHeight)
                    .append("->").append(height).append("], ");
            transcodingConfig.videoHeight = height;
        }
        if (transcodingConfig.videoBitrate <= 0) {
            int target = pushConfig.getTargetVideoBitrate();
            causeBuilder.append("videoBitrate: [")
                    .append(transcodingConfig.videoBitrate)
                    .append("->").append(target).append("], ");
            transcodingConfig.videoBitrate = target;
        }
        if (transcodingConfig.videoFPS == null) {
            // The push config holds frame rate, GOP and channel count as raw values, so they are
            // turned into enums with fromValue; the sample rate is already an enum and is copied
            // directly.
            AlivcFpsEnum fps = AlivcFpsEnum.fromValue(pushConfig.getFps());
            causeBuilder.append("videoFPS: [null->").append(fps).append("], ");
            transcodingConfig.videoFPS = fps;
        }
        if (transcodingConfig.videoGOP == null) {
            AlivcVideoEncodeGopEnum gop = AlivcVideoEncodeGopEnum.fromValue(pushConfig.getVideoEncodeGop());
            causeBuilder.append("videoGOP: [null->").append(gop).append("], ");
            transcodingConfig.videoGOP = gop;
        }
        if (transcodingConfig.audioSampleRate == null) {
            AlivcAudioSampleRateEnum rate = pushConfig.getAudioSampleRate();
            causeBuilder.append("audioSampleRate: [null->").append(rate).append("], ");
            transcodingConfig.audioSampleRate = rate;
        }
        if (transcodingConfig.audioChannel == null) {
            AlivcAudioChannelEnum channel = AlivcAudioChannelEnum.fromValue(pushConfig.getAudioChannels());
            causeBuilder.append("audioChannel: [null->").append(channel).append("], ");
            transcodingConfig.audioChannel = channel;
        }
        if (transcodingConfig.audioBitrate <= 0) {
            int audioBitRate = pushConfig.getAudioBitRate();
            causeBuilder.append("audioBitrate: [").append(transcodingConfig.audioBitrate)
                    .append("->").append(audioBitRate).append("], ");
            transcodingConfig.audioBitrate = audioBitRate;
        }
        // The warning is logged only when at least one field was filled, so a fully specified
        // config passes through without a log line.
        String cause = causeBuilder.toString();
        if (cause.length() > 0) {
            AlivcLog.w(LOG_TAG, "transcoding config use default value from push config: " + cause);
        }
        return transcodingConfig;
    }

    /**
     * Parses an auth token given as a URL-style parameter string into engine auth info. It logs an
     * error and returns null when the token is null or empty, when RtcAuthUtils.isValidAuthParams
     * rejects the five values, or when the channel or user id fails RtcAuthUtils.isValidId; only
     * after every check passes is a new AliRtcAuthInfo filled with the five values.
     */
    public static AliRtcAuthInfo parseAuthInfo(String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            AlivcLog.e(LOG_TAG, "invalid push url");
            return null;
        }
        HashMap<String, String> params = RtcAuthUtils.parseUrlParams(authToken);
        // The channel id is read through a helper rather than a plain key lookup, while the app id
        // comes from the "sdkAppId" parameter and the user id and token from keys of their own
        // names.
        String channelId = RtcAuthUtils.getChannelId(params);
        String appId = params.get("sdkAppId");
        String userId = params.get("userId");
        String token = params.get("token");
        // The timestamp arrives as text and is converted before validation, so the validity check
        // below works on the parsed long.
        long timestamp = RtcAuthUtils.parseLong(params.get("timestamp"));
        if (!RtcAuthUtils.isValidAuthParams(channelId, userId, appId, token, timestamp)) {
            AlivcLog.e(LOG_TAG, "invalid url params");
            return null;
        }
        // Ids are checked twice: first together with the other parameters, then each for its
        // allowed form; both checks must pass.
        if (!RtcAuthUtils.isValidId(channelId) || !RtcAuthUtils.isValidId(userId)) {
            AlivcLog.e(LOG_TAG, "invalid channel id or user id");
            return null;
        }
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        authInfo.setChannelId(channelId);
        authInfo.setUserId(userId);
        authInfo.setAppId(appId);
        authInfo.setTimestamp(timestamp);
        authInfo.setToken(token);
        return authInfo;
    }

    /**
     * Maps the pusher channel profile to the engine profile; LOW_LATENCY_LIVE selects the
     * low-latency interactive profile, and null or any other value selects plain interactive live
     * rather than communication.
     */
    public static AliRtcEngine.AliRTCSdkChannelProfile toChannelProfile(AlivcLiveChannelProfile profile) {
        if (profile == AlivcLiveChannelProfile.COMMUNICATION) {
            return AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkCommunication;
        } else if (profile == AlivcLiveChannelProfile.INTERACTIVE_LIVE) {
            return AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive;
        } else if (profile == AlivcLiveChannelProfile.LOW_LATENCY_LIVE) {
            return AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveWithLowLatencyLive;
        } else {
            return AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive;
        }
    }

    /**
     * Maps the voice beautify mode; MAX maps to the engine's Mode_Max value, and null or any
     * unlisted mode turns beautification off.
     */
    public static AliRtcEngine.AliRtcAudioEffectBeautifyMode
    toAudioEffectBeautifyMode(AlivcLiveAudioEffectBeautifyMode mode) {
        if (mode == AlivcLiveAudioEffectBeautifyMode.OFF) {
            return AliRtcEngine.AliRtcAudioEffectBeautifyMode.AliRtcSdk_AudioEffect_Beautify_Off;
        } else if (mode == AlivcLiveAudioEffectBeautifyMode.MAGNETIC) {
            return AliRtcEngine.AliRtcAudioEffectBeautifyMode.AliRtcSdk_AudioEffect_Beautify_Magnetic;
        } else if (mode == AlivcLiveAudioEffectBeautifyMode.FRESH) {
            return AliRtcEngine.AliRtcAudioEffectBeautifyMode.AliRtcSdk_AudioEffect_Beautify_Fresh;
        } else if (mode == AlivcLiveAudioEffectBeautifyMode.MAX) {
            return AliRtcEngine.AliRtcAudioEffectBeautifyMode.AliRtcSdk_AudioEffect_Beautify_Mode_Max;
        } else {
            return AliRtcEngine.AliRtcAudioEffectBeautifyMode.AliRtcSdk_AudioEffect_Beautify_Off;
        }
    }

    /**
     * Copies the five playback and publish settings of an audio effect into a new engine config. A
     * null input yields the engine config with its constructor defaults rather than null.
     */
    public static AliRtcEngine.AliRtcAudioEffectConfig
    toAudioEffectConfig(AlivcLiveAudioEffectConfig audioEffectConfig) {
        AliRtcEngine.AliRtcAudioEffectConfig result = new AliRtcEngine.AliRtcAudioEffectConfig();
        if (audioEffectConfig == null) {
            return result;
        }
        result.needPublish = audioEffectConfig.needPublish;
        result.loopCycles = audioEffectConfig.loopCycles;
        result.startPosMs = audioEffectConfig.startPosMs;
        result.publishVolume = audioEffectConfig.publishVolume;
        result.playoutVolume = audioEffectConfig.playoutVolume;
        return result;
    }

    /**
     * Maps equalizer band identifiers one to one across the ten bands from 31 to 16K; null or any
     * other value falls back to the 31 band, so an unmapped band is applied to that band instead
     * of being rejected.
     */
    public static AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency
    toEqualizationBandFrequency(AlivcLiveAudioEffectEqualizationBandFrequency frequency) {
        if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_31) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand31;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_62) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand62;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_125) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand125;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_250) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand250;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_500) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand500;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_1K) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand1K;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_2K) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand2K;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_4K) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand4K;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_8K) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand8K;
        } else if (frequency == AlivcLiveAudioEffectEqualizationBandFrequency.EQUALIZATION_BAND_16K) {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand16K;
        } else {
            return AliRtcEngine.AliRtcAudioEffectEqualizationBandFrequency.AliRtcSdk_AudioEffect_EqualizationBand31;
        }
    }

    /**
     * Maps the reverb preset. No branch tests for an off value: anything not among the eight
     * listed presets, null included, selects the engine's reverb off.
     */
    public static AliRtcEngine.AliRtcAudioEffectReverbMode toReverbMode(AlivcLivePushAudioEffectReverbMode mode) {
        if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_VOCAL_I) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Vocal_I;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_VOCAL_II) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Vocal_II;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_BATHROOM) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Bathroom;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_SMALL_ROOM_BRIGHT) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Small_Room_Bright;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_SMALL_ROOM_DARK) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Small_Room_Dark;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_MEDIUM_ROOM) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Medium_Room;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_LARGE_ROOM) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Large_Room;
        } else if (mode == AlivcLivePushAudioEffectReverbMode.REVERB_CHURCH_HALL) {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Church_Hall;
        } else {
            return AliRtcEngine.AliRtcAudioEffectReverbMode.AliRtcSdk_AudioEffect_Reverb_Off;
        }
    }

    /**
     * Maps a reverb tuning parameter; REVERBERATION maps to the engine's Reverberance value, and
     * null or any unlisted type falls back to room size.
     */
    public static AliRtcEngine.AliRtcAudioEffectReverbParamType
    toReverbParamType(AlivcLiveAudioEffectReverbParamType reverbParamType) {
        if (reverbParamType == AlivcLiveAudioEffectReverbParamType.ROOM_SIZE) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Room_Size;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.PRE_DELAY) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Pre_Delay;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.REVERBERATION) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Reverberance;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.HF_DAMPING) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Hf_Damping;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.TONE_LOW) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Tone_Low;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.TONE_HIGH) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Tone_High;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.DRY_GAIN) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Dry_Gain;
        } else if (reverbParamType == AlivcLiveAudioEffectReverbParamType.WET_GAIN) {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Wet_Gain;
        } else {
            return AliRtcEngine.AliRtcAudioEffectReverbParamType.AliRtcSdk_AudioEffect_Reverb_Room_Size;
        }
    }

    /**
     * Maps the voice changer effect; DEMON maps to the engine's Daimo value, and null or an
     * unlisted mode turns the changer off.
     */
    public static AliRtcEngine.AliRtcAudioEffectVoiceChangerMode
    toVoiceChangerMode(AlivcLivePushAudioEffectVoiceChangeMode mode) {
        if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_OLD_MAN) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Oldman;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_BABY_BOY) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Babyboy;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_BABY_GIRL) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Babygirl;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_ROBOT) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Robot;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_DEMON) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Daimo;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_KTV) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Ktv;
        } else if (mode == AlivcLivePushAudioEffectVoiceChangeMode.SOUND_EFFECT_ECHO) {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_Echo;
        } else {
            return AliRtcEngine.AliRtcAudioEffectVoiceChangerMode.AliRtcSdk_AudioEffect_Voice_Changer_OFF;
        }
    }

    /**
     * Reverse of toPushAudioFrame: copies the same seven fields into a new engine frame, and a
     * null input returns a default engine frame so the engine is always handed an object.
     */
    public static AliRtcEngine.AliRtcAudioFrame toEngineAudioFrame(AlivcLivePushAudioFrame audioFrame) {
        AliRtcEngine.AliRtcAudioFrame result = new AliRtcEngine.AliRtcAudioFrame();
        if (audioFrame == null) {
            return result;
        }
        result.dataPtr = audioFrame.dataPtr;
        result.data = audioFrame.data;
        result.numSamples = audioFrame.numSamples;
        result.bytesPerSample = audioFrame.bytesPerSample;
        result.numChannels = audioFrame.numChannels;
        result.sampleRate = audioFrame.sampleRate;
        result.samplesPerSec = audioFrame.samplesPerSec;
        return result;
    }

    /**
     * Builds the engine's audio frame observer config. Each field goes through its own converter,
     * so a null enum inside the input still gets a value: 48000 Hz, mono, read-only and the
     * external-capture mask. A null input returns the engine's defaults instead.
     */
    public static AliRtcEngine.AliRtcAudioFrameObserverConfig toAudioFrameObserverConfig(AlivcLiveAudioFrameObserverConfig observerConfig) {
        AliRtcEngine.AliRtcAudioFrameObserverConfig result = new AliRtcEngine.AliRtcAudioFrameObserverConfig();
        if (observerConfig == null) {
            return result;
        }
        result.sampleRate = toAudioSampleRate(observerConfig.audioSampleRate);
        result.channels = toAudioNumChannel(observerConfig.audioChannel);
        result.mode = toAudioFrameObserverOperationMode(observerConfig.mode);
        // The engine field takes the mask's integer value, so the enum is converted first and then
        // unwrapped with getValue.
        result.userDefinedInfo = toUserDefinedInfoBitMask(observerConfig.userDefinedInfo).getValue();
        return result;
    }

    /**
     * Maps the observer's access mode; the three listed modes map directly, and null or anything
     * unlisted becomes read-only.
     */
    public static AliRtcEngine.AliRtcAudioFrameObserverOperationMode
    toAudioFrameObserverOperationMode(AlivcLiveAudioFrameObserverOperationMode mode) {
        if (mode == AlivcLiveAudioFrameObserverOperationMode.READ_ONLY) {
            return AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadOnly;
        } else if (mode == AlivcLiveAudioFrameObserverOperationMode.WRITE_ONLY) {
            return AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeWriteOnly;
        } else if (mode == AlivcLiveAudioFrameObserverOperationMode.READ_WRITE) {
            return AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadWrite;
        } else {
            return AliRtcEngine.AliRtcAudioFrameObserverOperationMode.AliRtcAudioDataObserverOperationModeReadOnly;
        }
    }

    /**
     * Picks one user-defined info mask; only MIX_EXTERNAL_RENDER selects the render mask, while
     * null and every other value select the external-capture mask.
     */
    public static AliRtcEngine.AliRtcAudioFrameObserverUserDefinedInfoBitMask
    toUserDefinedInfoBitMask(AlivcLiveAudioFrameObserverUserDefinedInfoBitMask bitMask) {
        if (bitMask == AlivcLiveAudioFrameObserverUserDefinedInfoBitMask.MIX_EXTERNAL_CAPTURE) {
            return AliRtcEngine.AliRtcAudioFrameObserverUserDefinedInfoBitMask.AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExCapture;
        } else if (bitMask == AlivcLiveAudioFrameObserverUserDefinedInfoBitMask.MIX_EXTERNAL_RENDER) {
            return AliRtcEngine.AliRtcAudioFrameObserverUserDefinedInfoBitMask.AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExRender;
        } else {
            return AliRtcEngine.AliRtcAudioFrameObserverUserDefinedInfoBitMask.AliRtcAudioFrameObserverUserDefinedInfoBitMaskMixExCapture;
        }
    }

    /**
     * Maps channel count: two channels give stereo, and one channel, null or anything else give
     * mono.
     */
    public static AliRtcEngine.AliRtcAudioNumChannel toAudioNumChannel(AlivcAudioChannelEnum channelEnum) {
        if (channelEnum == AlivcAudioChannelEnum.AUDIO_CHANNEL_ONE) {
            return AliRtcEngine.AliRtcAudioNumChannel.AliRtcMonoAudio;
        } else if (channelEnum == AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO) {
            return AliRtcEngine.AliRtcAudioNumChannel.AliRtcStereoAudio;
        } else {
            return AliRtcEngine.AliRtcAudioNumChannel.AliRtcMonoAudio;
        }
    }

    /**
     * Maps the audio quality profile; the six listed modes map one to one, and null or anything
     * else selects high quality.
     */
    public static AliRtcEngine.AliRtcAudioProfile toAudioProfile(AlivcLiveAudioProfileQualityMode mode) {
        if (mode == AlivcLiveAudioProfileQualityMode.LOW) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineLowQualityMode;
        } else if (mode == AlivcLiveAudioProfileQualityMode.BASIC) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineBasicQualityMode;
        } else if (mode == AlivcLiveAudioProfileQualityMode.HIGH) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineHighQualityMode;
        } else if (mode == AlivcLiveAudioProfileQualityMode.STEREO_HIGH) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoHighQualityMode;
        } else if (mode == AlivcLiveAudioProfileQualityMode.SUPER_HIGH) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineSuperHighQualityMode;
        } else if (mode == AlivcLiveAudioProfileQualityMode.STEREO_SUPER_HIGH) {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoSuperHighQualityMode;
        } else {
            return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineHighQualityMode;
        }
    }

    /**
     * Maps recording audio quality; null or an unlisted value selects the engine's Midium value,
     * the same result as MEDIUM.
     */
    public static AliRtcEngine.AliRtcAudioQuality toAudioQuality(AlivcLiveRecordAudioQuality quality) {
        if (quality == AlivcLiveRecordAudioQuality.LOW) {
            return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityLow;
        } else if (quality == AlivcLiveRecordAudioQuality.MEDIUM) {
            return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityMidium;
        } else if (quality == AlivcLiveRecordAudioQuality.HIGH) {
            return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityHigh;
        } else {
            return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityMidium;
        }
    }

    /**
     * Maps the audio scene mode; the six scenes map directly and null or any other value selects
     * the default scene.
     */
    public static AliRtcEngine.AliRtcAudioScenario toAudioScenario(AlivcAudioSceneModeEnum audioSceneModeEnum) {
        if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_DEFAULT_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneDefaultMode;
        } else if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_MEDIA_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMediaMode;
        } else if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_MUSIC_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMusicMode;
        } else if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_EDUCATION_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneEducationMode;
        } else if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_CHAT_ROOM_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneChatroomMode;
        } else if (audioSceneModeEnum == AlivcAudioSceneModeEnum.AUDIO_SCENE_KTV_ROOM_MODE) {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneKtvMode;
        } else {
            return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneDefaultMode;
        }
    }

    /**
     * Maps which audio source is tapped; null or an unlisted source selects the captured source,
     * the same result as CAPTURED.
     */
    public static AliRtcEngine.AliRtcAudioSource toAudioSource(AlivcLiveAudioSource source) {
        if (source == AlivcLiveAudioSource.CAPTURED) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceCaptured;
        } else if (source == AlivcLiveAudioSource.PROCESS_CAPTURED) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceProcessCaptured;
        } else if (source == AlivcLiveAudioSource.PUB) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourcePub;
        } else if (source == AlivcLiveAudioSource.PLAYBACK) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourcePlayback;
        } else if (source == AlivcLiveAudioSource.MIXED_ALL) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceMixedAll;
        } else if (source == AlivcLiveAudioSource.REMOTE_USER) {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceRemoteUser;
        } else {
            return AliRtcEngine.AliRtcAudioSource.AliRtcAudioSourceCaptured;
        }
    }

    /**
     * Maps the play audio stream type to the engine's audio track; null or any other value selects
     * no track, the same result as STREAM_NONE.
     */
    public static AliRtcEngine.AliRtcAudioTrack toAudioTrack(AlivcLivePlayAudioStreamType streamType) {
        if (streamType == AlivcLivePlayAudioStreamType.STREAM_NONE) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo;
        } else if (streamType == AlivcLivePlayAudioStreamType.STREAM_MIC) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic;
        } else if (streamType == AlivcLivePlayAudioStreamType.STREAM_DUAL) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackDual;
        } else if (streamType == AlivcLivePlayAudioStreamType.STREAM_BOTH) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth;
        } else {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo;
        }
    }

    //----- UI -----

    public static void removeCanvasView(final FrameLayout frameLayout,
                                        final AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        // This log line is written at once on the calling thread, before the removal below has
        // run.
        AlivcLog.i(LOG_TAG, "[UI] removeViewFromFrameLayout: [" + frameLayout + "][" + videoCanvas + "]");
        // Android views may only be changed on the UI thread, so the removal is posted there and
        // may run after this method has returned.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All nulls are checked inside the task, so a missing layout, canvas or canvas
                // view makes the task do nothing rather than throw on the UI thread.
                if (null != frameLayout && null != videoCanvas && null != videoCanvas.view) {
                    // indexOfChild returns -1 when the view is not a direct child of this layout,
                    // so removeView and the second log run only when the view is attached here; a
                    // second call for the same view finds it gone and does nothing.
                    if (-1 != frameLayout.indexOfChild(videoCanvas.view)) {
                        frameLayout.removeView(videoCanvas.view);
                        AlivcLog.i(LOG_TAG, "[UI][REM]: [" + frameLayout + "][" + videoCanvas.view + "]");
                    }
                }
            }
        });
    }

    /**
     * Maps the camera capture output preference; the three listed values map directly, and null or
     * an unlisted value selects AUTO.
     */
    public static AliRtcEngine.AliRtcCaptureOutputPreference
    toCaptureOutputPreference(AlivcLiveCameraCaptureOutputPreference output) {
        if (output == AlivcLiveCameraCaptureOutputPreference.AUTO) {
            return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO;
        } else if (output == AlivcLiveCameraCaptureOutputPreference.PERFORMANCE) {
            return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE;
        } else if (output == AlivcLiveCameraCaptureOutputPreference.PREVIEW) {
            return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW;
        } else {
            return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO;
        }
    }

    /**
     * Copies the five external audio stream settings into a new engine config; config must be
     * non-null because its fields are read without a check.
     */
    public static AliRtcEngine.AliRtcExternalAudioStreamConfig
    toExternalAudioStreamConfig(AlivcLivePushExternalAudioStreamConfig config) {
        AliRtcEngine.AliRtcExternalAudioStreamConfig result = new AliRtcEngine.AliRtcExternalAudioStreamConfig();
        result.channels = config.channels;
        result.sampleRate = config.sampleRate;
        result.playoutVolume = config.playoutVolume;
        result.publishVolume = config.publishVolume;
        result.publishStream = config.publishStream;
        return result;
    }

    /**
     * Maps the transcoding sample rate. The result starts at 44100 Hz and is replaced only for the
     * four listed rates, so null or another rate gives 44100, while toAudioSampleRate falls back
     * to 48000 instead.
     */
    public static AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate
            toTranscodingSampleRate(AlivcAudioSampleRateEnum sample) {
        AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate rate = AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.AliRtcLiveTranscoding_HZ_44100;
        if (sample == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_16000) {
            rate = AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.AliRtcLiveTranscoding_HZ_16000;
        } else if (sample == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_32000) {
            rate = AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.AliRtcLiveTranscoding_HZ_32000;
        } else if (sample == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_44100) {
            rate = AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.AliRtcLiveTranscoding_HZ_44100;
        } else if (sample == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000) {
            rate = AliRtcEngine.AliRtcLiveTranscodingAudioSampleRate.AliRtcLiveTranscoding_HZ_48000;
        }
        return rate;
    }

    /**
     * Only the Fill crop mode maps to the engine's Fill; every other value, null included, selects
     * Crop.
     */
    public static AliRtcEngine.AliRtcLiveTranscodingCropMode
    toTranscodingCropMode(AlivcLiveTranscodingCropModeEnum mode) {
        if (mode == AlivcLiveTranscodingCropModeEnum.AlivcLiveTranscodingCropModeFill) {
            return AliRtcEngine.AliRtcLiveTranscodingCropMode.AliRtcLiveTranscodingFill;
        } else {
            return AliRtcEngine.AliRtcLiveTranscodingCropMode.AliRtcLiveTranscodingCrop;
        }
    }

    /**
     * Maps a mix source to a transcoding source type; screen maps to share-screen, and null or
     * anything else maps to camera.
     */
    public static AliRtcEngine.AliRtcLiveTranscodingSourceType
    toTranscodingSourceType(AlivcLiveMixSourceType type) {
        if (type == AlivcLiveMixSourceType.SOURCE_CAMERA) {
            return AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingCamera;
        } else if (type == AlivcLiveMixSourceType.SOURCE_SCREEN) {
            return AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingShareScreen;
        } else {
            return AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingCamera;
        }
    }

    /**
     * Maps the mix stream type: pure audio and pure video select the matching single-media type,
     * and null or anything else selects Origin.
     */
    public static AliRtcEngine.AliRtcLiveTranscodingStreamType
    toTranscodingStreamType(AlivcLiveMixStreamType streamType) {
        if (streamType == AlivcLiveMixStreamType.PURE_AUDIO) {
            return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio;
        } else if (streamType == AlivcLiveMixStreamType.PURE_VIDEO) {
            return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingVideo;
        } else {
            return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingOrigin;
        }
    }

    /**
     * Maps the push log level onto the engine's coarser scale. All, Verbose, Debug and Info
     * collapse to Info; Warn, Error and None map directly; null or an unlisted level also gives
     * Info, so no level chosen through this method sets the engine below Info.
     */
    public static AliRtcEngine.AliRtcLogLevel toLogLevel(AlivcLivePushLogLevel pushLogLevel) {
        if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelAll) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelVerbose) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelDebug) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelInfo) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelWarn) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelWarn;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelError) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelError;
        } else if (pushLogLevel == AlivcLivePushLogLevel.AlivcLivePushLogLevelNone) {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelNone;
        } else {
            return AliRtcEngine.AliRtcLogLevel.AliRtcLogLevelInfo;
        }
    }

    /**
     * Maps the local audio mute mode; MUTE_LOCAL_AUDIO_MAX maps to the engine's max value, and
     * null or anything else selects the default mode.
     */
    public static AliRtcEngine.AliRtcMuteLocalAudioMode
    toMuteLocalAudioMode(AlivcLiveMuteLocalAudioMode mode) {
        if (mode == AlivcLiveMuteLocalAudioMode.DEFAULT) {
            return AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault;
        } else if (mode == AlivcLiveMuteLocalAudioMode.MUTE_ALL) {
            return AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAllAudioMode;
        } else if (mode == AlivcLiveMuteLocalAudioMode.MUTE_ONLY_MIC) {
            return AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode;
        } else if (mode == AlivcLiveMuteLocalAudioMode.MUTE_LOCAL_AUDIO_MAX) {
            return AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteLocalAudioMax;
        } else {
            return AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault;
        }
    }

    /**
     * Builds an engine raw data frame from a pusher raw sample: format, size, rotation, frame
     * length, line size and buffer, the four crop edges, timestamp, file path, and the texture
     * fields with both EGL context kinds. The sample must be non-null, and a format that
     * toVideoFormat cannot map leaves the engine format null.
     */
    public static AliRtcEngine.AliRtcRawDataFrame
    toRawDataFrame(AlivcLivePusherRawDataSample sample) {
        AliRtcEngine.AliRtcRawDataFrame result = new AliRtcEngine.AliRtcRawDataFrame();
        result.format = toVideoFormat(sample.format);
        result.width = sample.width;
        result.height = sample.height;
        result.rotation = sample.rotation;
        result.videoFrameLength = sample.videoFrameLength;
        result.lineSize = sample.lineSize;
        result.frame = sample.frame;

        result.cropLeft = sample.cropLeft;
        result.cropTop = sample.cropTop;
        result.cropRight = sample.cropRight;
        result.cropBottom = sample.cropBottom;

        result.timestamp = sample.timestamp;
        result.filePath = sample.filePath;

        result.textureId = sample.textureId;
        result.transformMatrix = sample.transformMatrix;
        result.eglContext14 = sample.eglContext14;
        result.eglContext10 = sample.eglContext10;
        return result;
    }

    /**
     * Maps the recording file format; null or an unlisted format selects MP4, the same result as
     * MP4 itself.
     */
    public static AliRtcEngine.AliRtcRecordFormat toRecordFormat(AlivcLiveRecordMediaFormat format) {
        if (format == AlivcLiveRecordMediaFormat.AAC) {
            return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatAAC;
        } else if (format == AlivcLiveRecordMediaFormat.WAV) {
            return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatWAV;
        } else if (format == AlivcLiveRecordMediaFormat.MP4) {
            return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatMP4;
        } else {
            return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatMP4;
        }
    }

    /**
     * Maps the record stream type; AUDIO_VIDEO selects the engine's video record type, PURE_AUDIO
     * the audio one, and null or anything else the video one.
     */
    public static AliRtcEngine.AliRtcRecordType toRecordType(AlivcLiveRecordStreamType streamType) {
        if (streamType == AlivcLiveRecordStreamType.AUDIO_VIDEO) {
            return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeVideo;
        } else if (streamType == AlivcLiveRecordStreamType.PURE_AUDIO) {
            return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeAudio;
        } else {
            return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeVideo;
        }
    }

    /**
     * Combines two mirror flags into one engine render mirror mode. With previewMirror true,
     * mirrorFront true gives AllDisable and false gives OnlyFront; with previewMirror false,
     * mirrorFront true gives AllEnabled and false gives AllDisable. Two of the four combinations
     * therefore share AllDisable.
     */
    public static AliRtcEngine.AliRtcRenderMirrorMode
    toRenderMirrorMode(boolean previewMirror, boolean mirrorFront) {
        if (previewMirror) {
            if (mirrorFront) {
                return AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
            } else {
                return AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            }
        } else {
            if (mirrorFront) {
                return AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled;
            } else {
                return AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
            }
        }
    }

    /**
     * Maps the play render mode; Crop maps to the engine's Clip, and null or any other value
     * selects Auto.
     */
    public static AliRtcEngine.AliRtcRenderMode toRenderMode(AlivcLivePlayRenderMode renderMode) {
        if (renderMode == AlivcLivePlayRenderMode.AlivcLivePlayRenderModeStretch) {
            return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeStretch;
        } else if (renderMode == AlivcLivePlayRenderMode.AlivcLivePlayRenderModeFill) {
            return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        } else if (renderMode == AlivcLivePlayRenderMode.AlivcLivePlayRenderModeCrop) {
            return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
        } else {
            return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
    }

    /**
     * Maps the preview display mode. SCALE_FILL gives Stretch, ASPECT_FIT gives the engine's Fill
     * and ASPECT_FILL gives Clip; the result starts as Auto, which is kept for null or any other
     * mode.
     */
    public static AliRtcEngine.AliRtcRenderMode toPreviewRenderMode(AlivcPreviewDisplayMode displayMode) {
        AliRtcEngine.AliRtcRenderMode renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        if (displayMode == AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL) {
            renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeStretch;
        } else if (displayMode == AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT) {
            renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        } else if (displayMode == AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL) {
            renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeClip;
        }
        return renderMode;
    }

    /**
     * Maps the play rotation; only 90, 180 and 270 are matched, so null and any other value give
     * rotation 0.
     */
    public static AliRtcEngine.AliRtcRotationMode toRotationMode(AlivcLivePlayRotationMode rotationMode) {
        if (rotationMode == AlivcLivePlayRotationMode.AlivcLivePlayRotationMode_90) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_90;
        } else if (rotationMode == AlivcLivePlayRotationMode.AlivcLivePlayRotationMode_180) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_180;
        } else if (rotationMode == AlivcLivePlayRotationMode.AlivcLivePlayRotationMode_270) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_270;
        } else {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0;
        }
    }

    /**
     * Same rotation mapping for the preview rotation enum; null and any unlisted value give
     * rotation 0.
     */
    public static AliRtcEngine.AliRtcRotationMode
    toPreviewRotationMode(AlivcPreviewRotationEnum rotationEnum) {
        if (rotationEnum == AlivcPreviewRotationEnum.ROTATION_90) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_90;
        } else if (rotationEnum == AlivcPreviewRotationEnum.ROTATION_180) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_180;
        } else if (rotationEnum == AlivcPreviewRotationEnum.ROTATION_270) {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_270;
        } else {
            return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0;
        }
    }

    /**
     * Inverse of toImageFormat over the same ten formats, so a round trip returns the starting
     * value for each of them; anything else, null included, gives null rather than a fallback.
     */
    public static AliRtcEngine.AliRtcVideoFormat toVideoFormat(AlivcImageFormat format) {
        if (format == AlivcImageFormat.IMAGE_FORMAT_BGR) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatBGR24;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_RGB) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGB24;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_ARGB) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatARGB;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_BGRA) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatBGRA;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_RGBA) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_YUV420P) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatI420;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_YUVNV21) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV21;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_YUVNV12) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatNV12;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_TEXTURE_2D) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D;
        } else if (format == AlivcImageFormat.IMAGE_FORMAT_TEXTURE_OES) {
            return AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTextureOES;
        } else {
            return null;
        }
    }

    /**
     * Maps the video mirror mode for preview and publish; ONLY_PUSH_MIRROR maps to the engine's
     * publish-only mode, and null or anything else gives no mirroring.
     */
    public static AliRtcEngine.AliRtcVideoPipelineMirrorMode
    toPipelineMirrorMode(AlivcLiveVideoMirrorMode mirrorMode) {
        if (mirrorMode == AlivcLiveVideoMirrorMode.NO_MIRROR) {
            return AliRtcEngine.AliRtcVideoPipelineMirrorMode.AliRtcVideoPipelineMirrorModeNoMirror;
        } else if (mirrorMode == AlivcLiveVideoMirrorMode.BOTH_MIRROR) {
            return AliRtcEngine.AliRtcVideoPipelineMirrorMode.AliRtcVideoPipelineMirrorModeBothMirror;
        } else if (mirrorMode == AlivcLiveVideoMirrorMode.ONLY_PREVIEW_MIRROR) {
            return AliRtcEngine.AliRtcVideoPipelineMirrorMode.AliRtcVideoPipelineMirrorModeOnlyPreviewMirror;
        } else if (mirrorMode == AlivcLiveVideoMirrorMode.ONLY_PUSH_MIRROR) {
            return AliRtcEngine.AliRtcVideoPipelineMirrorMode.AliRtcVideoPipelineMirrorModeOnlyPublishMirror;
        } else {
            return AliRtcEngine.AliRtcVideoPipelineMirrorMode.AliRtcVideoPipelineMirrorModeNoMirror;
        }
    }

    /**
     * Maps the play video stream type to the engine track; screen gives the screen track, and null
     * or anything else gives the camera track.
     */
    public static AliRtcEngine.AliRtcVideoTrack toVideoTrack(AlivcLivePlayVideoStreamType streamType) {
        if (streamType == AlivcLivePlayVideoStreamType.STREAM_CAMERA) {
            return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
        } else if (streamType == AlivcLivePlayVideoStreamType.STREAM_SCREEN) {
            return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
        } else {
            return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
        }
    }

    /**
     * Builds the QoS JSON by hand from two push settings. Both values start at 1; auto resolution
     * raises the first to 2 and bitrate control lowers the second to 0. A null config keeps both
     * at 1, giving {"qos":{"qosVideoQualityFirst":1,"qosBypassBitrateControl":1}}; with both
     * settings on the result is {"qos":{"qosVideoQualityFirst":2,"qosBypassBitrateControl":0}}.
     */
    public static String buildQosJson(AlivcLivePushConfig pushConfig) {
        StringBuilder qosJson = new StringBuilder();
        int resolutionFirst = 1;
        int bypassBitrateControl = 1;

        if (pushConfig != null) {
            if (pushConfig.isEnableAutoResolution()) {
                resolutionFirst = 2; // 2、自动降分辨率优先
            }
            if (pushConfig.isEnableBitrateControl()) {
                bypassBitrateControl = 0; // 0、不绕过
            }
        }

        // Keys and numbers are written as literal text with no escaping, which holds up because
        // only fixed keys and integers ever appear.
        qosJson.append("{");
        qosJson.append("\"qos\":{");
        qosJson.append("\"qosVideoQualityFirst\":").append(resolutionFirst).append(",");
        qosJson.append("\"qosBypassBitrateControl\":").append(bypassBitrateControl);
        qosJson.append("}");
        qosJson.append("}");

        // The full string is logged before it is returned, so each call records the values handed
        // on.
        AlivcLog.i(LOG_TAG, "getQosJsonString: " + qosJson);

        return qosJson.toString();
    }

    /**
     * Builds the engine's user-specified option JSON from an options object. A null object returns
     * the empty string, not "{}". The texture encode, texture decode, codec type, camera capture,
     * source flip and dynamic encoder options are written on every call; environment, MPU,
     * external audio, H265, AAC and 1080p options depend on flags; extra options come last.
     */
    public static String buildUserSpecifiedJson(UserSpecifiedOptions o) {

        if (o == null) {
            return "";
        }

        JSONObject object = new JSONObject();
        try {

            // Each flag here adds its key only when enabled; a disabled flag leaves the key absent
            // rather than writing "FALSE".
            if (o.usePreReleaseEnvironment) {
                object.put("user_specified_environment", "PRE_RELEASE");
            }

            // 编解码设置
            object.put("user_specified_texture_encode", "TRUE");
            // The decoder flag drives two keys together: with hardware decoding off, texture
            // decode is "FALSE" and the codec type names a hardware encoder with a software
            // decoder; the encoder side is hardware in both cases.
            object.put("user_specified_texture_decode", o.enableHardwareDecoder ? "TRUE" : "FALSE");
            object.put("user_specified_codec_type", o.enableHardwareDecoder
                    ? "CODEC_TYPE_HARDWARE_ENCODER_HARDWARE_DECODER"
                    : "CODEC_TYPE_HARDWARE_ENCODER_SOFTWARE_DECODER");

            // 内部采集和预览渲染
            object.put("user_specified_camera_texture_capture", "TRUE");
            object.put("user_specified_camera_source_flip", "TRUE");

            // 动态编码控制
            object.put("user_specified_dynamic_encoder", 1);

            // MPU is opt-out: its key is written unless disableMpu is set, the reverse of the
            // other flags. Values are upper-case strings except the dynamic encoder option above,
            // which is the integer 1.
            if (!o.disableMpu) {
                // MPU设置
                object.put("user_specified_start_mpu", "TRUE");
            }

            if (o.useExternalAudioRecord) {
                // 独立外部音频开关
                object.put("user_specified_use_external_audio_record", "TRUE");
            }

            // This flag sets only the encoder codec key; when it is off no encoder codec type is
            // written.
            if (o.enableH265Encoder) {
                // H265编码开关
                object.put("user_specified_video_encoder_codec_type",
                        "CODEC_TYPE_VIDEO_ENCODER_H265");
            }

            // Without the AAC flag no audio codec key is written.
            if (o.useAacAudioCodec) {
                // 音频压缩格式
                object.put("user_specified_audio_codec_type", "AAC");
            }

            // The 1080p flag only sets the camera capture profile key; when it is off no capture
            // profile is written.
            if (o.enableCamera1080p) {
                // 摄像头的采集分辨率
                object.put("user_specified_camera_capture_profile",
                        "CAMERA_CAPTURE_PROFILE_1080P");
            }

            // Keys are written after the fixed options, so an extra option with the same key
            // replaces the value set above. A null extraOptions map is skipped.
            if (o.extraOptions != null && o.extraOptions.size() > 0) {
                for (Map.Entry<String, String> e : o.extraOptions.entrySet()) {
                    object.put(e.getKey(), e.getValue());
                }
            }

            // 额外的选项
            HashMap<String, String> others = o.extraOptions;
            if (others != null && others.size() > 0) {
                for (String key : others.keySet()) {
                    object.put(key, others.get(key));
                }
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining puts, but keys already added stay in the object
            // and are still returned by toString below.
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Formats an encoder configuration as one line for logging. A null config gives the empty
     * string; null dimensions drop the size entry; null mirror, orientation or rotation enums
     * print as empty values. Every entry, the last included, ends with ", ", so the text closes as
     * ", }". For example 720x1280 at frameRate 15 begins
     * "AliRtcVideoEncoderConfiguration{dimensions=720x1280, frameRate=15, ".
     */
    public static String describeEncoderConfiguration(
            AliRtcEngine.AliRtcVideoEncoderConfiguration config) {
        if (config == null) {
            return "";
        }
        StringBuilder description = new StringBuilder();
        description.append("AliRtcVideoEncoderConfiguration{");
        if (config.dimensions != null) {
            description.append("dimensions=").append(config.dimensions.width).append("x")
                    .append(config.dimensions.height).append(", ");
        }
        description.append("frameRate=").append(config.frameRate).append(", ");
        description.append("bitrate=").append(config.bitrate).append(", ");
        description.append("minBitrate=").append(config.minBitrate).append(", ");
        description.append("keyFrameInterval=").append(config.keyFrameInterval).append(", ");
        description.append("forceStrictKeyFrameInterval=")
                .append(config.forceStrictKeyFrameInterval).append(", ");
        description.append("mirrorMode=")
                .append(config.mirrorMode == null ? "" : config.mirrorMode.getValue()).append(", ");
        description.append("orientationMode=")
                .append(config.orientationMode == null ? "" : config.orientationMode.getValue())
                .append(", ");
        description.append("rotationMode=")
                .append(config.rotationMode == null ? "" : config.rotationMode.getValue())
                .append(", ");
        description.append("}");
        return description.toString();
    }

    /**
     * Builds the downgrade option as nested JSON with a bare boolean rather than a "TRUE" string,
     * giving {"video":{"user_specified_enable_downgrade":true}} or the same with false. The key
     * must match getDowngradeOptionKey.
     */
    public static String buildDowngradeJson(boolean supportDowngrade) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"video\":{");
        builder.append("\"user_specified_enable_downgrade\":");
        if (supportDowngrade) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("}");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Maps the sample rate for general audio use; the four listed rates map directly, and null or
     * anything else gives 48000, unlike the 44100 fallback of toTranscodingSampleRate.
     * toAudioFrameObserverConfig takes its sample rate from here.
     */
    public static AliRtcEngine.AliRtcAudioSampleRate toAudioSampleRate(AlivcAudioSampleRateEnum sampleRate) {
        if (sampleRate == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_16000) {
            return AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_16000;
        } else if (sampleRate == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_32000) {
            return AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_32000;
        } else if (sampleRate == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_44100) {
            return AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_44100;
        } else if (sampleRate == AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000) {
            return AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
        } else {
            return AliRtcEngine.AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
        }
    }

}
