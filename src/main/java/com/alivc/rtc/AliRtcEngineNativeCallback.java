/*
 * Converts events from the engine's native layer into calls on two application listeners: an
 * AliRtcEngineEventListener and an AliRtcEngineNotify. Most events arrive as an integer type plus
 * a byte array, which a matching parcel class parses; others arrive as plain arguments. Each
 * handler takes AliRtcEngineImpl.mListenerLock, reads its listener from a weak reference, drops
 * the event if that listener is absent, turns native integers into engine enums and invokes the
 * callback, with logging around it. When a parcel reports a parse exception, the handler sends
 * feedback through the engine and still dispatches. The setters must run before events arrive;
 * otherwise events that need a listener are dropped.
 */
package com.alivc.rtc;

import android.os.Build;
import android.util.Log;

import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyStateCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioFileInfo;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcDataChannelMsg;
import com.alivc.rtc.AliRtcEngine.AliRtcDataMsgType;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceExceptionType;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceType;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishStateChangedReason;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcStats;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncodedFrameType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoStreamType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngine.AlirtcNetworkQualityProbeResult;
import com.alivc.rtc.internal.AudioAccompanyStateParcel;
import com.alivc.rtc.internal.AudioStutterStatsParcel;
import com.alivc.rtc.internal.ByeParcel;
import com.alivc.rtc.internal.ConnectionStatusParcel;
import com.alivc.rtc.internal.FirstFrameDrawnParcel;
import com.alivc.rtc.internal.FirstFrameReceivedParcel;
import com.alivc.rtc.internal.FirstPacketReceivedParcel;
import com.alivc.rtc.internal.FirstPacketSentParcel;
import com.alivc.rtc.internal.FirstRemoteAudioDecodedParcel;
import com.alivc.rtc.internal.FirstRemoteVideoDecodedParcel;
import com.alivc.rtc.internal.JoinChannelResultParcel;
import com.alivc.rtc.internal.LastmileQualityParcel;
import com.alivc.rtc.internal.LeaveChannelResultParcel;
import com.alivc.rtc.internal.LocalAudioDeviceStateParcel;
import com.alivc.rtc.internal.LocalAudioStatsParcel;
import com.alivc.rtc.internal.LocalDeviceExceptionParcel;
import com.alivc.rtc.internal.LocalVideoStatsParcel;
import com.alivc.rtc.internal.LocalVideoStateParcel;
import com.alivc.rtc.internal.MediaRecordEventParcel;
import com.alivc.rtc.internal.MessageParcel;
import com.alivc.rtc.internal.NetworkQualityParcel;
import com.alivc.rtc.internal.PublishStateParcel;
import com.alivc.rtc.internal.PublishStaticFrameParcel;
import com.alivc.rtc.internal.RemoteAudioStatsParcel;
import com.alivc.rtc.internal.RemoteTrackAvailableParcel;
import com.alivc.rtc.internal.RemoteUserOfflineParcel;
import com.alivc.rtc.internal.RemoteUserOnlineParcel;
import com.alivc.rtc.internal.RemoteVideoStatsParcel;
import com.alivc.rtc.internal.RtcStatsParcel;
import com.alivc.rtc.internal.RtsBeyondLimitParcel;
import com.alivc.rtc.internal.RtsPauseResumeParcel;
import com.alivc.rtc.internal.RtsUrlResultParcel;
import com.alivc.rtc.internal.StreamTypeParcel;
import com.alivc.rtc.internal.SubscribeStateParcel;
import com.alivc.rtc.internal.ErrorParcel;
import com.alivc.rtc.internal.UpdateRoleParcel;
import com.alivc.rtc.internal.UplinkMessageParcel;
import com.alivc.rtc.internal.UserInterruptionParcel;
import com.alivc.rtc.internal.UserMutedParcel;
import com.alivc.rtc.internal.UserVideoEnabledParcel;
import com.alivc.rtc.internal.VideoEncoderFrameParcel;
import com.alivc.rtc.internal.VideoEncoderParameterParcel;
import com.alivc.rtc.internal.VideoResolutionParcel;
import com.alivc.rtc.log.AlivcLogger;
import com.aliyun.aio.keep.CalledByNative;

import java.lang.ref.WeakReference;

/**
 * Holds three weak references and no other mutable state: the engine that owns it, used only for
 * feedback reports, and the two listeners that receive callbacks. Every event handler synchronizes
 * on the static AliRtcEngineImpl.mListenerLock, so handlers never overlap with each other or with
 * other code that holds that lock. Listener callbacks run while the lock is held, so a slow
 * listener delays every later event.
 */
@CalledByNative
class AliRtcEngineNativeCallback {

    /**
     * Log tag shared by the AlivcLogger calls and by the android.util.Log warning for unknown
     * event types.
     */
    private final static String TAG = "AliRtcEngineNativeCB";

    /**
     * Receives the notify-style callbacks, such as remote users, first frames, messages and
     * statistics. Because the reference is weak, an unset or collected listener makes those
     * handlers return without doing anything.
     */
    private WeakReference<AliRtcEngineNotify> mNotifyListenerRef;
    /**
     * Receives the event-style callbacks, such as join and leave results, errors, connection
     * state, publish and subscribe state, and RTS results. If it is null, those events are
     * dropped.
     */
    private WeakReference<AliRtcEngineEventListener> mEventListenerRef;
    /**
     * Set once in the constructor. It is read only to call internalReportFeedback when a parcel
     * fails to parse. If the engine has been collected, the report is skipped and dispatch
     * continues anyway.
     */
    private WeakReference<AliRtcEngineImpl> mAliRtcEngineImplRef;

    /**
     * Event type codes. NotificationType in OnEventNotifyJNI2 and type in onTrackStateChangedJNI
     * are matched against these, so each value must equal what the sender passes. A code with no
     * case falls to the default branch and is ignored.
     */
    private final static int RTC_EVENT_ONJOINROOMRESULT_TYPE = 3;

    private final static int RTC_EVENT_ONLEAVEROOMRESULT_TYPE = 4;

    private final static int RTC_EVENT_ONREMOTEUSERONLINE_TYPE = 18;

    private final static int RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE = 19;

    private final static int RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE = 20;

    private final static int RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE = 22;

    private final static int RTC_EVENT_ONBYE_TYPE = 23;

    private final static int RTC_EVENT_ONOCCURWARNING_TYPE = 24;

    private final static int RTC_EVENT_ONOCCURERROR_TYPE = 25;

    private final static int RTC_EVENT_ONPERFORMANCELOW_TYPE = 26;

    private final static int RTC_EVENT_ONPERFORMANCERECOVERY_TYPE = 27;

    private final static int RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE = 28;

    private final static int RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE = 29;

    private final static int RTC_EVENT_ONFIRSTPACKETSENT_TYPE = 30;

    private final static int RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE = 31;

    private final static int RTC_EVENT_ONCONNECTIONLOST_TYPE = 32;

    private final static int RTC_EVENT_ONTRYTORECONNECT_TYPE = 33;

    private final static int RTC_EVENT_ONCONNECTIONRECOVERY_TYPE = 34;

    private final static int RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE = 35;

    private final static int RTC_EVENT_ONUSERAUDIOMUTED_TYPE = 36;

    private final static int RTC_EVENT_ONUSERVIDEOMUTED_TYPE = 37;

    private final static int RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE = 38;

    private final static int RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE = 39;

    private final static int RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE = 40;

    private final static int RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE = 41;

    private final static int RTC_EVENT_ONUPDATEROLE_TYPE = 42;

    private final static int RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE = 43;

    private final static int RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE = 44;

    private final static int RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE = 45;

    /**
     * Codes 46 to 53, together with 70 and 71, are handled only by onTrackStateChangedJNI. If
     * OnEventNotifyJNI2 receives them, they reach its default branch and only produce a warning.
     */
    private final static int RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE = 46;

    private final static int RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE = 47;

    private final static int RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE = 48;

    private final static int RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE = 49;

    private final static int RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE = 50;

    private final static int RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE = 51;

    private final static int RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE = 52;

    private final static int RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE = 53;

    private final static int RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE = 54;

    private final static int RTC_EVENT_ONUSERVIDEOENABLED_TYPE = 55;

    private final static int RTC_EVENT_ONRESOLUTIONCHANGED_TYPE = 56;

    private final static int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE = 57;

    private final static int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE = 58;

    private final static int RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE = 59;

    private final static int RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE = 60;

    private final static int RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE = 61;

    private final static int RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE = 62;

    private final static int RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE = 63;

    private final static int RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE = 64;

    private final static int RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE = 65;

    private final static int RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE = 66;

    private final static int RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE = 67;

    /**
     * Track-aware variants. Each shares a case block with an older code and its parcel layout, and
     * the block picks a callback overload by testing which of the two codes arrived.
     */
    private final static int RTC_Event_OnAudioTrackPublishStateChanged_Type = 70;

    private final static int RTC_Event_OnAudioTrackSubscribeStateChanged_Type = 71;

    private final static int RTC_Event_OnTrackFirstPacketSent_Type = 75;

    private final static int RTC_Event_OnTrackFirstPacketReceived_Type = 76;

    private final static int RTC_Event_OnTrackFirstRemoteAudioDecoded_Type = 77;

    private final static int RTC_Event_OnTrackFirstRemoteVideoDecoded_Type = 79;

    /**
     * Codes 78 and 80 are handled with return, so the closing end log in OnEventNotifyJNI2 is not
     * written for them.
     */
    private final static int RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE = 80;

    private final static int RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE = 78;

    /**
     * Only the engine reference is set here. Both listener references stay null until
     * setEventListener and setNotifyListener are called, and until then the getters return null
     * and every handler that needs a listener returns early.
     */
    AliRtcEngineNativeCallback(AliRtcEngineImpl aliRtcEngineImpl) {
        mAliRtcEngineImplRef = new WeakReference<>(aliRtcEngineImpl);
    }

    /**
     * 频道事件回调，按事件类型分发
     */
    void OnEventNotifyJNI2(int NotificationType, byte[] param) {
        // Assigned in every case that ends with break and printed once after the switch. Cases
        // that end with return skip that final log line entirely.
        String end_log = "";
        // The lock is held across parsing, logging and the listener call. An early return inside
        // the block releases it, as Java's synchronized always does on exit.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            switch (NotificationType) {
                // Join result, delivered to the event listener. The parcel supplies result,
                // channel, userId and elapsed.
                case RTC_EVENT_ONJOINROOMRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    // With no event listener the event is discarded before parsing, so nothing is
                    // logged and no parse feedback is sent.
                    if (listener == null) {
                        return;
                    }
                    // Each case builds a fresh parcel, so a failed parse cannot leave fields over
                    // from an earlier event.
                    JoinChannelResultParcel oc = new JoinChannelResultParcel();
                    oc.parse(param);
                    // hasException is read after parse. When it is true, a feedback report naming
                    // the callback is filed, but dispatch still goes ahead with whatever values
                    // the parcel holds.
                    if (oc.hasException()) {
                        // The engine may already have been collected. In that case the report is
                        // skipped silently and the callback still runs.
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(oc.userId, oc.channel, "onJoinChannelResult Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onJoinChannelResult:result:" + oc.result + " channel:" + oc.channel + " userId:" + oc.userId + " elapsed:" + oc.elapsed);
                    // Both overloads are invoked, the four-argument form first and then the
                    // three-argument form without userId. A listener that implements both receives
                    // two calls for one event.
                    listener.onJoinChannelResult(oc.result, oc.channel, oc.userId, oc.elapsed);
                    listener.onJoinChannelResult(oc.result, oc.channel, oc.elapsed);
                    end_log = "[API][End][Callback]onJoinChannelResult";
                }
                break;

                // Leave result. The listener gets the parsed stats object as is, and the log line
                // reads stats.callDuration from it before dispatch.
                case RTC_EVENT_ONLEAVEROOMRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    LeaveChannelResultParcel sr = new LeaveChannelResultParcel();
                    sr.parse(param);
                    if (sr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onLeaveChannelResult Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onLeaveChannelResult:result:" + sr.result + " duration:" + sr.stats.callDuration);
                    // This and the join case are the only ones in this switch that carry a
                    // duration or stats object to the listener.
                    listener.onLeaveChannelResult(sr.result, sr.stats);
                    end_log = "[API][End][Callback]onLeaveChannelResult";
                }
                break;

                // Remote user online, delivered to the notify listener rather than the event
                // listener. Each case chooses one of the two, and the choice decides which null
                // check can drop it.
                case RTC_EVENT_ONREMOTEUSERONLINE_TYPE: {
                    AliRtcEngineNotify aliEngineNotify = getNotifyListener();
                    if (aliEngineNotify == null) {
                        return;
                    }
                    RemoteUserOnlineParcel ro = new RemoteUserOnlineParcel();
                    ro.parse(param);
                    if (ro.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl) {
                            aliRtcEngineImpl.internalReportFeedback(ro.userId, "", "onRemoteUserOnLineNotify Parcelable Exception");
                        }
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onRemoteUserOnLineNotify:userId:" + ro.userId + " elapsed:" + ro.elapsed);
                    // userId goes through String.valueOf before reaching the listener, while the
                    // feedback call above receives the field directly.
                    aliEngineNotify.onRemoteUserOnLineNotify(String.valueOf(ro.userId), ro.elapsed);
                    end_log = "[API][End][Callback]onRemoteUserOnLineNotify";
                }
                break;

                case RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE: {
                    AliRtcEngineNotify aliEngineNotify = getNotifyListener();
                    if (aliEngineNotify == null) {
                        return;
                    }
                    // Offline event. The reason integer is passed through unchanged, not mapped to
                    // an enum.
                    RemoteUserOfflineParcel rof = new RemoteUserOfflineParcel();
                    rof.parse(param);
                    if (rof.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(rof.userId, "", "onRemoteUserOffLineNotify Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onRemoteUserOffLineNotify:userId:" + rof.userId + " offline reason:" + rof.reason);
                    aliEngineNotify.onRemoteUserOffLineNotify(String.valueOf(rof.userId), rof.reason);
                    end_log = "[API][End][Callback]onRemoteUserOffLineNotify";
                }
                break;

                case RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE: {
                    AliRtcEngineNotify aliEngineNotify = getNotifyListener();
                    if (aliEngineNotify == null) {
                        return;
                    }
                    // Remote track availability. Both track fields are turned into enums by
                    // indexing values(), so each raw value must lie in 0 to length minus 1 of that
                    // enum. A value outside that range throws ArrayIndexOutOfBoundsException
                    // before the listener is called.
                    RemoteTrackAvailableParcel ta = new RemoteTrackAvailableParcel();
                    ta.parse(param);
                    if (ta.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(ta.userId, "", "onRemoteTrackAvailableNotify Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onRemoteTrackAvailableNotify:userid: " + ta.userId + "&&audioTrack: "
                            + ta.audioTrack + "&&videoTrack: " + ta.videoTrack);
                    // Ordinal indexing ties the native numbering to the order in which the enum
                    // constants are declared. Other cases use the enums' own lookup methods
                    // (getAliRtcVideoTrack, fromNativeIndex) instead.
                    aliEngineNotify.onRemoteTrackAvailableNotify(ta.userId, AliRtcAudioTrack.values()[ta.audioTrack], AliRtcVideoTrack.values()[ta.videoTrack]);
                    end_log = "[API][End][Callback]onRemoteTrackAvailableNotify";
                }
                break;

                // Network quality per user. The up and down values are indexed into
                // AliRtcNetworkQuality.values() twice, once for the log and once for the call, so
                // an out-of-range value throws while building the log line, before the listener
                // call.
                case RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    NetworkQualityParcel nq = new NetworkQualityParcel();
                    nq.parse(param);
                    if (nq.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onNetworkQualityChanged Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onNetworkQualityChanged:userid: " + nq.userId + "&&up: "
                            + AliRtcNetworkQuality.values()[nq.upQuality] + "&&down: " + AliRtcNetworkQuality.values()[nq.downQuality]);
                    listener.onNetworkQualityChanged(nq.userId, AliRtcNetworkQuality.values()[nq.upQuality],
                            AliRtcNetworkQuality.values()[nq.downQuality]);
                    end_log = "[API][End][Callback]onNetworkQualityChanged";
                }
                break;

                // Error event. ErrorParcel carries a code and a message, which go to the listener
                // without change.
                case RTC_EVENT_ONOCCURERROR_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    ErrorParcel er = new ErrorParcel();
                    er.parse(param);
                    if (er.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onOccurError Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onOccurError:errorCode:" + er.code + "&&message:" + er.message);
                    listener.onOccurError(er.code, er.message);
                    end_log = "[API][End][Callback]onOccurError";
                }
                break;

                // Warnings reuse ErrorParcel and differ from errors only in the listener method
                // and the log text.
                case RTC_EVENT_ONOCCURWARNING_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    ErrorParcel wr = new ErrorParcel();
                    wr.parse(param);
                    if (wr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onOccurWarning Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onOccurWarning:warningEvent:" + wr.code + "&&message:" + wr.message);
                    listener.onOccurWarning(wr.code, wr.message);
                    end_log = "[API][End][Callback]onOccurWarning";
                }
                break;

                // There is no payload, so param is not read; only the listener check decides
                // whether the callback runs.
                case RTC_EVENT_ONPERFORMANCELOW_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onPerformanceLow");
                    listener.onPerformanceLow();
                    end_log = "[API][End][Callback]onPerformanceLow";
                }
                break;

                // There is no payload. The listener method is named onPermormanceRecovery, and
                // that spelling has to match the interface.
                case RTC_EVENT_ONPERFORMANCERECOVERY_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onPermormanceRecovery");
                    listener.onPermormanceRecovery();
                    end_log = "[API][End][Callback]onPermormanceRecovery";
                }
                break;

                // Local first frame drawn. userId from the parcel is used only in the feedback
                // report; the listener receives width, height and elapsed.
                case RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstFrameDrawnParcel fld = new FirstFrameDrawnParcel();
                    fld.parse(param);
                    if (fld.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(fld.userId, "", "onFirstLocalVideoFrameDrawn Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onFirstLocalVideoFrameDrawn");
                    notify_listener.onFirstLocalVideoFrameDrawn(fld.width, fld.height, fld.elapsed);
                    end_log = "[API][End][Callback]onFirstLocalVideoFrameDrawn";
                }
                break;
                // Remote first frame drawn. The track comes from ordinal indexing of
                // AliRtcVideoTrack.values(), so fld.videoTrack must be a valid ordinal.
                case RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstFrameDrawnParcel fld = new FirstFrameDrawnParcel();
                    fld.parse(param);
                    if (fld.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(fld.userId, "", "onFirstRemoteVideoFrameDrawn Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onFirstRemoteVideoFrameDrawn");
                    notify_listener.onFirstRemoteVideoFrameDrawn(String.valueOf(fld.userId), AliRtcVideoTrack.values()[fld.videoTrack], fld.width, fld.height, fld.elapsed);
                    end_log = "[API][End][Callback]onFirstRemoteVideoFrameDrawn";
                }
                break;

                // Codes 75 and 30 share this block. The audio callback overload is chosen by the
                // arriving code, and the video callback is the same for both codes.
                case RTC_Event_OnTrackFirstPacketSent_Type:
                    // no-break
                case RTC_EVENT_ONFIRSTPACKETSENT_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    // Unlike most cases, the start log is written before parsing, so it appears
                    // even when the parse reports an exception.
                    AlivcLogger.info(TAG, "[API][Callback]OnFirstPacketSent");
                    FirstPacketSentParcel fpf = new FirstPacketSentParcel();
                    fpf.parse(param);
                    if (fpf.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(fpf.userId, "", "OnFirstPacketSent Parcelable Exception");
                    }
                    // An audio callback is made only when audioTrack differs from
                    // AliRtcAudioTrackNo's value. Code 30 uses the overload without a track; code
                    // 75 adds the track through fromNativeIndex.
                    if (fpf.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        if (NotificationType == RTC_EVENT_ONFIRSTPACKETSENT_TYPE) {
                            notify_listener.onFirstAudioPacketSent(String.valueOf(fpf.userId), fpf.timeCostMs);
                        } else if (NotificationType == RTC_Event_OnTrackFirstPacketSent_Type) {
                            notify_listener.onFirstAudioPacketSent(String.valueOf(fpf.userId), AliRtcAudioTrack.fromNativeIndex(fpf.audioTrack), fpf.timeCostMs);
                        }
                    }
                    // The video check is independent of the audio check, so one packet event can
                    // produce an audio callback, a video callback, both, or neither. For example,
                    // an audio value equal to AliRtcAudioTrackNo together with a different video
                    // value gives only onFirstVideoPacketSent.
                    if (fpf.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notify_listener.onFirstVideoPacketSent(String.valueOf(fpf.userId), AliRtcVideoTrack.getAliRtcVideoTrack(fpf.videoTrack), fpf.timeCostMs);
                    }
                    end_log = "[API][End][Callback]OnFirstPacketSent";
                }
                break;
                // Codes 76 and 31 share this block and follow the same audio and video split as
                // the sent case above.
                case RTC_Event_OnTrackFirstPacketReceived_Type:
                    // no-break
                case RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstPacketReceivedParcel fpr = new FirstPacketReceivedParcel();
                    fpr.parse(param);
                    if (fpr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(fpr.userId, "", "onFirstPacketReceived Parcelable Exception");
                    }
                    // The log line indexes enum arrays with parcel values, so an out-of-range
                    // index throws here, before either callback.
                    AlivcLogger.info(TAG, "[API][Callback]onFirstPacketReceived: userId:" + fpr.userId + "&&audioTrack:"
                            + AliRtcAudioTrack.values()[fpr.audioTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[fpr.audioTrack] + "&&time_cost_ms:" + fpr.timeCostMs);
                    // As with sent packets, the audio overload depends on the code: code 31 omits
                    // the track, code 76 supplies it through fromNativeIndex.
                    if (fpr.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        if (NotificationType == RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE) {
                            notify_listener.onFirstAudioPacketReceived(String.valueOf(fpr.userId), fpr.timeCostMs);
                        } else if (NotificationType == RTC_Event_OnTrackFirstPacketReceived_Type) {
                            notify_listener.onFirstAudioPacketReceived(String.valueOf(fpr.userId), AliRtcAudioTrack.fromNativeIndex(fpr.audioTrack), fpr.timeCostMs);
                        }
                    }
                    // The video callback is independent of the audio branch and is skipped when
                    // videoTrack equals AliRtcVideoTrackNo's value.
                    if (fpr.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notify_listener.onFirstVideoPacketReceived(String.valueOf(fpr.userId), AliRtcVideoTrack.getAliRtcVideoTrack(fpr.videoTrack), fpr.timeCostMs);
                    }
                    end_log = "[API][End][Callback]onFirstPacketReceived";
                }
                break;

                // Connection lost, reconnect attempt and recovery carry no payload and forward
                // straight to the event listener.
                case RTC_EVENT_ONCONNECTIONLOST_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onConnectionLost");
                    listener.onConnectionLost();
                    end_log = "[API][End][Callback]onConnectionLost";
                }
                break;

                case RTC_EVENT_ONTRYTORECONNECT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnTryToReconnect");
                    listener.onTryToReconnect();
                    end_log = "[API][End][Callback]OnTryToReconnect";
                }
                break;

                case RTC_EVENT_ONCONNECTIONRECOVERY_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnConnectionRecovery");
                    listener.onConnectionRecovery();
                    end_log = "[API][End][Callback]OnConnectionRecovery";
                }
                break;

                // Connection status change. Status and reason go through the enums' own lookup
                // methods rather than values() indexing.
                case RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    ConnectionStatusParcel cs = new ConnectionStatusParcel();
                    cs.parse(param);
                    if (cs.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onConnectionStatusChange Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onConnectionStatusChange");
                    listener.onConnectionStatusChange(AliRtcConnectionStatus.getAliRtcConnectionStatus(cs.status),
                            AliRtcConnectionStatusChangeReason.getConnectionStatusChangeReason(cs.reason));
                    end_log = "[API][End][Callback]onConnectionStatusChange";
                }
                break;

                // Audio mute state for a user. Video mute below uses the same parcel type and
                // differs only in the callback.
                case RTC_EVENT_ONUSERAUDIOMUTED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserMutedParcel uam = new UserMutedParcel();
                    uam.parse(param);
                    if (uam.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uam.userId, "", "onUserAudioMuted Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnUserAudioMuted");
                    notify_listener.onUserAudioMuted(String.valueOf(uam.userId), uam.muted);
                    end_log = "[API][End][Callback]OnUserAudioMuted";
                }
                break;

                case RTC_EVENT_ONUSERVIDEOMUTED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserMutedParcel uvm = new UserMutedParcel();
                    uvm.parse(param);
                    if (uvm.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uvm.userId, "", "onUserVideoMuted Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserVideoMuted");
                    notify_listener.onUserVideoMuted(String.valueOf(uvm.userId), uvm.muted);
                    end_log = "[API][End][Callback]onUserVideoMuted";
                }
                break;

                // Start of an audio interruption. Like the first-packet-sent case, it logs before
                // parsing.
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserAudioInterruptedBegin");
                    UserInterruptionParcel uaib = new UserInterruptionParcel();
                    uaib.parse(param);
                    if (uaib.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uaib.userId, "", "onUserAudioInterruptedBegin Parcelable Exception");
                    }
                    notify_listener.onUserAudioInterruptedBegin(String.valueOf(uaib.userId));
                    end_log = "[API][End][Callback]onUserAudioInterruptedBegin";
                }
                break;

                // The interruption end, resign and become-active cases all parse
                // UserInterruptionParcel and pass only the user id.
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserInterruptionParcel uaie = new UserInterruptionParcel();
                    uaie.parse(param);
                    if (uaie.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uaie.userId, "", "onUserAudioInterruptedEnded Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserAudioInterruptedEnded");
                    notify_listener.onUserAudioInterruptedEnded(String.valueOf(uaie.userId));
                    end_log = "[API][End][Callback]onUserAudioInterruptedEnded";
                }
                break;

                case RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserInterruptionParcel uwra = new UserInterruptionParcel();
                    uwra.parse(param);
                    if (uwra.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uwra.userId, "", "onUserWillResignActive Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserWillResignActive");
                    notify_listener.onUserWillResignActive(String.valueOf(uwra.userId));
                    end_log = "[API][End][Callback]onUserWillResignActive";
                }
                break;

                case RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserInterruptionParcel uwba = new UserInterruptionParcel();
                    uwba.parse(param);
                    if (uwba.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uwba.userId, "", "onUserWillBecomeActive Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserWillBecomeActive");
                    notify_listener.onUserWillBecomeActive(String.valueOf(uwba.userId));
                    end_log = "[API][End][Callback]onUserWillBecomeActive";
                }
                break;

                // Role change. Both roles are converted with AliRTCSdkClientRole.fromNativeIndex,
                // and userId from the parcel appears only in the feedback report.
                case RTC_EVENT_ONUPDATEROLE_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    // This log text and the end_log text below are the same strings as in the
                    // become-active case.
                    AlivcLogger.info(TAG, "[API][Callback]onUserWillBecomeActive");
                    UpdateRoleParcel onupdaterole = new UpdateRoleParcel();
                    onupdaterole.parse(param);
                    if (onupdaterole.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(onupdaterole.userId, "", "onUpdateRoleNotify Parcelable Exception");
                    }
                    listener.onUpdateRoleNotify(AliRTCSdkClientRole.fromNativeIndex(onupdaterole.oldRole),
                            AliRTCSdkClientRole.fromNativeIndex(onupdaterole.newRole));
                    end_log = "[API][End][Callback]onUserWillBecomeActive";
                }
                break;

                // Downlink message. messageId, contentType and content go to the notify listener
                // unchanged, and only the start is logged before parsing.
                case RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE: {
                    AliRtcEngineNotify aliEngineNotify = getNotifyListener();
                    if (aliEngineNotify == null) {
                        return;
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnMessage");
                    MessageParcel m = new MessageParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onMessage Parcelable Exception");
                    }
                    aliEngineNotify.onMessage(m.messageId, m.contentType, m.content);
                    end_log = "[API][End][Callback]OnMessage";
                }
                break;

                // Response to an uplink message. The result is logged, then result, contentType
                // and content are forwarded.
                case RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE: {
                    AliRtcEngineNotify aliEngineNotify = getNotifyListener();
                    if (aliEngineNotify == null) {
                        return;
                    }
                    UplinkMessageParcel m = new UplinkMessageParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onUplinkChannelMessage Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnUplinkChannelMessage: result:" + m.result);
                    aliEngineNotify.onUplinkChannelMessage(m.result, m.contentType, m.content);
                    end_log = "[API][End][Callback]OnUplinkChannelMessage";
                }
                break;

                // Codes 77 and 54 share this block. Code 54 calls the overload without a track;
                // code 77 adds the audio track through fromNativeIndex.
                case RTC_Event_OnTrackFirstRemoteAudioDecoded_Type:
                    // no-break
                case RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstRemoteAudioDecodedParcel fad = new FirstRemoteAudioDecodedParcel();
                    fad.parse(param);
                    if (fad.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(fad.userId, "", "onFirstRemoteAudioDecoded Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onFirstRemoteAudioDecoded: userId:" + fad.userId + "&& elapsed: " + fad.elapsed);
                    if (RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE == NotificationType) {
                        notify_listener.onFirstRemoteAudioDecoded(String.valueOf(fad.userId), fad.elapsed);
                    } else if (RTC_Event_OnTrackFirstRemoteAudioDecoded_Type == NotificationType) {
                        notify_listener.onFirstRemoteAudioDecoded(String.valueOf(fad.userId), AliRtcAudioTrack.fromNativeIndex(fad.audioTrack), fad.elapsed);
                    }
                }
                // Ends with return, so end_log stays empty and the closing log after the switch is
                // not written for decoded-audio events.
                return;

                // Resolution change for a user's video track. The track is indexed through
                // values(), and width and height are forwarded.
                case RTC_EVENT_ONRESOLUTIONCHANGED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    VideoResolutionParcel vrc = new VideoResolutionParcel();
                    vrc.parse(param);
                    if (vrc.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(vrc.userId, "", "onVideoResolutionChanged Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]videoResolutionChanged");
                    notify_listener.onVideoResolutionChanged(String.valueOf(vrc.userId), AliRtcVideoTrack.values()[vrc.videoTrack], vrc.width, vrc.height);
                    end_log = "[API][End][Callback]videoResolutionChanged";
                }
                break;

                // First frame received. Only a video callback exists here; when videoTrack equals
                // AliRtcVideoTrackNo's value, the case only logs.
                case RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstFrameReceivedParcel ffr = new FirstFrameReceivedParcel();
                    ffr.parse(param);
                    if (ffr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(ffr.userId, "", "OnFirstFrameReceived Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnFirstFrameReceived: userId:" + ffr.userId + "&&audioTrack:"
                            + AliRtcAudioTrack.values()[ffr.audioTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[ffr.audioTrack] + "&&time_cost_ms:" + ffr.timeCostMs);
                    // Unlike the packet cases, userId is passed as the parcel holds it, without
                    // String.valueOf.
                    if (ffr.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notify_listener.onFirstVideoFrameReceived(ffr.userId, AliRtcVideoTrack.getAliRtcVideoTrack(ffr.videoTrack), ffr.timeCostMs);
                    }
                    end_log = "[API][End][Callback]onFirstPacketReceived";
                }
                break;

                // Video enabled or disabled for a user; the enabled flag goes to the notify
                // listener.
                case RTC_EVENT_ONUSERVIDEOENABLED_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    UserVideoEnabledParcel uve = new UserVideoEnabledParcel();
                    uve.parse(param);
                    if (uve.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(uve.userId, "", "onUserVideoEnabled Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onUserVideoEnabled");
                    notify_listener.onUserVideoEnabled(String.valueOf(uve.userId), uve.enabled);
                    end_log = "[API][End][Callback]onUserVideoEnabled";
                }
                break;

                // Request for external encoder parameters. The track goes through
                // getAliRtcVideoTrack and the parameter object is passed through. No log is
                // written and the case ends with return.
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    VideoEncoderParameterParcel rvee = new VideoEncoderParameterParcel();
                    rvee.parse(param);
                    if (rvee.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onRequestVideoExternalEncoderParameter Parcelable Exception");
                    }
                    listener.onRequestVideoExternalEncoderParameter(AliRtcVideoTrack.getAliRtcVideoTrack(rvee.videoTrack), rvee.parameter);
                }
                return;

                // Request for an encoded frame. The frame type is converted with
                // AliRtcVideoEncodedFrameType.fromNativeIndex and extraParam is forwarded as is.
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    VideoEncoderFrameParcel rvee = new VideoEncoderFrameParcel();
                    rvee.parse(param);
                    if (rvee.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onRequestVideoExternalEncoderFrame Parcelable Exception");
                    }
                    listener.onRequestVideoExternalEncoderFrame(AliRtcVideoTrack.getAliRtcVideoTrack(rvee.videoTrack), AliRtcVideoEncodedFrameType.fromNativeIndex(rvee.frameType), rvee.extraParam);
                }
                return;

                // Static-frame publish state for a track; the raw state integer is forwarded
                // unchanged.
                case RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    PublishStaticFrameParcel psfp = new PublishStaticFrameParcel();
                    psfp.parse(param);
                    if (psfp.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onPublishStaticVideoFrame Parcelable Exception");
                    }
                    listener.onPublishStaticVideoFrame(AliRtcVideoTrack.getAliRtcVideoTrack(psfp.videoTrack), psfp.state);
                }
                return;

                // Local device exception. The device type and exception type are converted through
                // their enums' lookup methods, and the message is passed along.
                case RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    LocalDeviceExceptionParcel lder = new LocalDeviceExceptionParcel();
                    lder.parse(param);
                    if (lder.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onLocalDeviceException Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnLocalDeviceException");
                    // The listener method is named OnLocalDeviceException with a capital O, and it
                    // is the only call in this switch spelled that way.
                    listener.OnLocalDeviceException(AliRtcEngineLocalDeviceType.getAliRtcEngineLocalDeviceType(lder.deviceType),
                            AliRtcEngineLocalDeviceExceptionType.getAliRtcEngineLocalDeviceExceptionType(lder.exceptionType), lder.message);
                }
                return;

                // The four RTS result cases (61 to 64) share RtsUrlResultParcel and differ only in
                // the listener method and the feedback text. Each forwards url and result and
                // returns without logging.
                case RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsUrlResultParcel m = new RtsUrlResultParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onPublishStreamByRtsResult Parcelable Exception");
                    }
                    listener.onPublishStreamByRtsUrlResult(m.url, m.result);
                }
                return;

                case RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsUrlResultParcel m = new RtsUrlResultParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onStopPublishStreamByRtsResult Parcelable Exception");
                    }
                    listener.onStopPublishStreamByRtsUrlResult(m.url, m.result);
                }
                return;

                case RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsUrlResultParcel m = new RtsUrlResultParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onSubscribeStreamByRtsResult Parcelable Exception");
                    }
                    listener.onSubscribeStreamByRtsUrlResult(m.url, m.result);
                }
                return;

                case RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsUrlResultParcel m = new RtsUrlResultParcel();
                    m.parse(param);
                    if (m.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onStopSubscribeStreamByRtsResult Parcelable Exception");
                    }
                    listener.onStopSubscribeStreamByRtsUrlResult(m.url, m.result);
                }
                return;

                // Number of subscribed RTS streams over the limit, with the url and count taken
                // from RtsBeyondLimitParcel.
                case RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsBeyondLimitParcel rbl = new RtsBeyondLimitParcel();
                    rbl.parse(param);
                    if (rbl.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onSubscribedRtsStreamBeyondLimit Parcelable Exception");
                    }
                    listener.onSubscribedRtsStreamBeyondLimit(rbl.url, rbl.count);
                }
                return;

                // Pause and resume results share RtsPauseResumeParcel and forward url and result.
                case RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsPauseResumeParcel rpr = new RtsPauseResumeParcel();
                    rpr.parse(param);
                    if (rpr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onPauseRtsStreamResult Parcelable Exception");
                    }
                    listener.onPauseRtsStreamResult(rpr.url, rpr.result);
                }
                return;

                case RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    RtsPauseResumeParcel rrr = new RtsPauseResumeParcel();
                    rrr.parse(param);
                    if (rrr.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onResumeRtsStreamResult Parcelable Exception");
                    }
                    listener.onResumeRtsStreamResult(rrr.url, rrr.result);
                }
                return;

                // Local audio device state. lads.state is passed as parsed, and the callback name
                // starts with a capital O.
                case RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    LocalAudioDeviceStateParcel lads = new LocalAudioDeviceStateParcel();
                    lads.parse(param);
                    if (lads.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "AliRtcAudioDeviceState Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onLocalAudioStateChanged");
                    listener.OnLocalAudioStateChanged(lads.state);
                }
                return;

                // Local video device state, with the same handling as the audio state case above.
                case RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE: {
                    AliRtcEngineEventListener listener = getEventListener();
                    if (listener == null) {
                        return;
                    }
                    LocalVideoStateParcel lvsp = new LocalVideoStateParcel();
                    lvsp.parse(param);
                    if (lvsp.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "OnLocalVideoStateChanged Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]OnLocalVideoStateChanged");
                    listener.OnLocalVideoStateChanged(lvsp.state);
                }
                return;

                // Decoded first remote video frame. Only the track-aware code 79 is handled; the
                // track goes through getAliRtcVideoTrack.
                case RTC_Event_OnTrackFirstRemoteVideoDecoded_Type: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    FirstRemoteVideoDecodedParcel rafp = new FirstRemoteVideoDecodedParcel();
                    rafp.parse(param);
                    if (rafp.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(rafp.userId, "", "onFirstRemoteVideoDecoded Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onFirstRemoteVideoDecoded: userId:" + rafp.userId + "&& elapsed: " + rafp.elapsed);
                    notify_listener.onFirstRemoteVideoDecoded(String.valueOf(rafp.userId), AliRtcVideoTrack.getAliRtcVideoTrack(rafp.videoTrack), rafp.elapsed);
                }
                return;

                // Bye event, the last case before default. It ends with break, so its end log is
                // written.
                case RTC_EVENT_ONBYE_TYPE: {
                    AliRtcEngineNotify notify_listener = getNotifyListener();
                    if (notify_listener == null) {
                        return;
                    }
                    ByeParcel b = new ByeParcel();
                    b.parse(param);
                    if (b.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", "", "onBye Parcelable Exception");
                    }
                    AlivcLogger.info(TAG, "[API][Callback]onBye:code: " + b.code);
                    notify_listener.onBye(b.code);
                    end_log = "[API][End][Callback]onBye";
                }
                break;
                // Unknown types land here, including the publish and subscribe codes meant for
                // onTrackStateChangedJNI. The warning goes through android.util.Log instead of
                // AlivcLogger, and nothing is dispatched.
                default:
                    Log.w(TAG, "wrong event id::event=" + NotificationType);
                    return;
            }
            // Reached only through break, and every break case assigns end_log, so one closing log
            // line is written for each of those events.
            AlivcLogger.info(TAG, end_log);
        }
    }

    /**
     * Last-mile probe quality. The event listener gets one AliRtcNetworkQuality, taken from
     * lqp.quality by ordinal indexing.
     */
    void OnLastmileDetectResultWithQualityJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            LastmileQualityParcel lqp = new LastmileQualityParcel();
            lqp.parse(param);
            if (lqp.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onNetworkQualityProbeTest Parcelable Exception");
            }
            // The index is used twice, once for logging and once for the callback, so an
            // out-of-range quality throws before the listener is reached.
            AlivcLogger.info(TAG, "[API][Callback]onNetworkQualityProbeTestJNI: networkQuality:"
                    + AliRtcNetworkQuality.values()[lqp.quality]);
            listener.onNetworkQualityProbeTest(AliRtcNetworkQuality.values()[lqp.quality]);
            AlivcLogger.info(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    /**
     * Last-mile probe with bandwidth figures. The values arrive as plain integers rather than a
     * parcel, so there is no parse and no feedback path.
     */
    void OnLastmileDetectResultWithBandWidthJNI(int result, int rtt,
                                                int uplinkPacketLossRate,
                                                int upLinkJitter,
                                                int upLinkBandWidth,
                                                int downLinkPacketLossRate,
                                                int downLinkJitter,
                                                int downLinkBandWidth) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            AlivcLogger.info(TAG, "[API][Callback]OnLastmileDetectResultWithBandWidthJNI : code " + result
                    + " rtt " + rtt + " upLoss:" + uplinkPacketLossRate + " upJitter " + upLinkJitter
                    + " upBandWidth " + upLinkBandWidth + " downLoss " + downLinkPacketLossRate
                    + " downJitter " + downLinkJitter + " downBandWidth " + downLinkBandWidth);
            // The result object is filled field by field. Bandwidth arguments go into the
            // AvailableBandwidth fields, and result is passed separately as the first callback
            // argument.
            AlirtcNetworkQualityProbeResult networkQualityProbeResult = new AlirtcNetworkQualityProbeResult();
            networkQualityProbeResult.rtt = rtt;
            networkQualityProbeResult.uplinkPacketLossRate = uplinkPacketLossRate;
            networkQualityProbeResult.upLinkAvailableBandwidth = upLinkBandWidth;
            networkQualityProbeResult.upLinkJitter = upLinkJitter;
            networkQualityProbeResult.downLinkPacketLossRate = downLinkPacketLossRate;
            networkQualityProbeResult.downLinkAvailableBandwidth = downLinkBandWidth;
            networkQualityProbeResult.downLinkJitter = downLinkJitter;
            listener.onNetworkQualityProbeTestResult(result, networkQualityProbeResult);
            AlivcLogger.info(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    /**
     * Audio effect finished. The soundId is forwarded unchanged to the notify listener.
     */
    void OnAudioEffectFinishedJNI(int soundId) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify == null) {
                return;
            }
            AlivcLogger.info(TAG, "[API][Callback]OnAudioEffectFinished: " + soundId);
            aliEngineNotify.onAudioEffectFinished(soundId);
            AlivcLogger.info(TAG, "[API][End][Callback]OnAudioEffectFinished");
        }
    }

    /**
     * Audio file info. filePath and durationMs are wrapped in a new AliRtcAudioFileInfo, and
     * infoCode becomes an AliRtcAudioAccompanyErrorCode.
     */
    void OnAudioFileInfoJNI(int infoCode, String filePath, long durationMs) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify == null) {
                return;
            }
            AlivcLogger.info(TAG, "[API][Callback]OnAudioFileInfo: errorCode:" + infoCode + "filePath:" + filePath + "durationMs:" + durationMs);
            AliRtcAudioFileInfo aliRtcAudioFileInfo = new AliRtcAudioFileInfo();
            aliRtcAudioFileInfo.filePath = filePath;
            aliRtcAudioFileInfo.durationMs = durationMs;
            aliEngineNotify.onAudioFileInfo(aliRtcAudioFileInfo, AliRtcAudioAccompanyErrorCode.fromNativeIndex(infoCode));
            AlivcLogger.info(TAG, "[API][End][Callback]OnAudioFileInfo");
        }
    }

    /**
     * Channel relay event, forwarded as a raw integer without logging.
     */
    void OnChannelRelayEventJNI(int event) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify == null) {
                return;
            }
            aliEngineNotify.onChannelRelayEvent(event);
        }
    }

    /**
     * Media record event. The parsed event code and file path go to the notify listener, with logs
     * before and after.
     */
    void OnMediaRecordEventJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notify_listener = getNotifyListener();
            if (notify_listener == null) {
                return;
            }
            MediaRecordEventParcel mrep = new MediaRecordEventParcel();
            mrep.parse(param);
            if (mrep.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onMediaRecordEvent Parcelable Exception");
            }
            AlivcLogger.info(TAG, "[API][Callback]onMediaRecordEvent: event:" + mrep.event + "&&file_path:" + mrep.filePath);
            notify_listener.onMediaRecordEvent(mrep.event, mrep.filePath);
            AlivcLogger.info(TAG, "[API][End][Callback]onMediaRecordEvent");
        }
    }

    /**
     * Live-streaming signaling result. It reuses ByeParcel for parsing and forwards only its code
     * field to the event listener.
     */
    void OnLiveStreamingSignalingResultJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            ByeParcel b = new ByeParcel();
            b.parse(param);
            if (b.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onLiveStreamingSignalingResult Parcelable Exception");
            }
            AlivcLogger.info(TAG, "[API][CallBack]OnLiveStreamingSignaling:Result:" + b.code);
            listener.onLiveStreamingSignalingResult(b.code);
            AlivcLogger.info(TAG, "[API][End][CallBack]OnLiveStreamingSignalingResult");
        }
    }

    /**
     * AI agent result. code, message and data are forwarded unchanged to the event listener.
     */
    void OnAIAgentResultJNI(int code, String message, String data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener event_listener = getEventListener();
            if (event_listener == null) {
                return;
            }
            event_listener.OnAIAgentResult(code, message, data);
        }
    }

    /**
     * Data channel message. The type becomes AliRtcDataMsgType through fromNativeIndex, and time,
     * progress and data are copied into a new AliRtcDataChannelMsg.
     */
    void OnDataChannelMessageJNI(String uid, int type, long time, int progress, byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            // The debug line is written before the listener check, so it appears even when the
            // message is dropped.
            AlivcLogger.debug(TAG, "datachannel msg type=" + type + ", time=" + time + ", progress=" + progress);
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify != null) {
                AliRtcDataChannelMsg msg = new AliRtcDataChannelMsg();
                msg.type = AliRtcDataMsgType.fromNativeIndex(type);
                msg.networkTime = time;
                msg.progress = progress;
                // The byte array is assigned by reference, so the listener's message shares the
                // array passed into this method.
                msg.data = data;
                aliEngineNotify.onDataChannelMessage(uid, msg);
            }
        }
    }

    /**
     * A remote user subscribed to the data channel. The log and the callback both run only when a
     * notify listener exists.
     */
    void OnRemoteUserSubscribedDataChannelJNI(String uid) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify != null) {
                AlivcLogger.info(TAG, "OnRemoteUserSubscribedDataChannel, uid=" + uid);
                aliEngineNotify.onRemoteUserSubscribedDataChannel(uid);
            }
        }
    }

    /**
     * Media extension message. The uid, the integer type and the raw bytes are forwarded without
     * conversion or logging.
     */
    void OnMediaExtensionMsgReceived(String uid, int type, byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            listener.onMediaExtensionMsgReceived(uid, type, data);
        }
    }

    /**
     * Profile statistics, forwarded as a type code and a string.
     */
    void OnProfileStatsJNI(int type, String data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            listener.OnProfileStats(type, data);
        }
    }

    /**
     * Live stream publish state. s and code go through the fromNativeIndex lookups of
     * AliRtcLiveTranscodingState and AliEngineLiveTranscodingErrorCode.
     */
    void OnPublishLiveStreamStateChangedJNI(String url, int s, int code) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            listener.onPublishLiveStreamStateChanged(url, AliRtcLiveTranscodingState.fromNativeIndex(s),
                    AliEngineLiveTranscodingErrorCode.fromNativeIndex(code));
        }
    }

    /**
     * Publish task status keyed by push URL; the WithTaskId variants below key by task id instead.
     */
    void OnPublishTaskStateChangedJNI(String pushUrl, int status) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            listener.onPublishTaskStateChanged(pushUrl, AliRtcTrascodingPublishTaskStatus.fromNativeIndex(status));
        }
    }

    /**
     * Same conversion as the URL-keyed state change, but the first argument is a task id.
     */
    void OnPublishLiveStreamStateChangedWithTaskIdJNI(String taskId, int s, int code) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            listener.onPublishLiveStreamStateChangedWithTaskId(taskId, AliRtcLiveTranscodingState.fromNativeIndex(s),
                    AliEngineLiveTranscodingErrorCode.fromNativeIndex(code));
        }
    }

    /**
     * Task-id form of the publish task status callback.
     */
    void OnPublishTaskStateChangedWithTaskIdJNI(String taskId, int status) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener listener = getEventListener();
            if (listener == null) {
                return;
            }
            listener.onPublishTaskStateChangedWithTaskId(taskId, AliRtcTrascodingPublishTaskStatus.fromNativeIndex(status));
        }
    }

    /**
     * Remote video change. track, enable and reason are each mapped through the matching enum's
     * get method before the notify call.
     */
    void OnRemoteVideoChangedJNI(String uid, int track, int enable, int reason) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notify_listener = getNotifyListener();
            if (notify_listener == null) {
                return;
            }
            notify_listener.onRemoteVideoChanged(uid,
                    AliRtcVideoTrack.getAliRtcVideoTrack(track),
                    AliRtcVideoState.getAliRtcVideoState(enable),
                    AliRtcVideoReason.getAliRtcVideoReason(reason));
        }
    }

    /**
     * A remote user's audio accompaniment started; the uid is logged and forwarded.
     */
    void OnRemoteAudioAccompanyStartedJNI(String uid) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notify_listener = getNotifyListener();
            if (notify_listener == null) {
                return;
            }
            AlivcLogger.info(TAG, "[API][Callback]OnRemoteAudioAccompanyStartedJNI: " + uid);
            notify_listener.onRemoteAudioAccompanyStarted(uid);
            AlivcLogger.info(TAG, "[API][End][Callback]OnRemoteAudioAccompanyStartedJNI");
        }
    }

    /**
     * A remote user's audio accompaniment finished, with the same handling as the started case.
     */
    void OnRemoteAudioAccompanyFinishedJNI(String uid) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notify_listener = getNotifyListener();
            if (notify_listener == null) {
                return;
            }
            AlivcLogger.info(TAG, "[API][Callback]OnRemoteAudioAccompanyFinishedJNI: " + uid);
            notify_listener.onRemoteAudioAccompanyFinished(uid);
            AlivcLogger.info(TAG, "[API][End][Callback]OnRemoteAudioAccompanyFinishedJNI");
        }
    }

    /**
     * Local accompaniment state. asp.state is converted with fromNativeIndex twice, once for the
     * log and once for the callback, together with the error code.
     */
    void OnAudioAccompanyStateChangedJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify aliEngineNotify = getNotifyListener();
            if (aliEngineNotify == null) {
                return;
            }
            AudioAccompanyStateParcel asp = new AudioAccompanyStateParcel();
            asp.parse(param);
            if (asp.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onAudioAccompanyStateChanged Parcelable Exception");
            }
            AlivcLogger.info(TAG, "[API][Callback]onAudioAccompanyStateChanged: audioPlayingStatus:" + AliRtcAudioAccompanyStateCode.fromNativeIndex(asp.state));
            aliEngineNotify.onAudioAccompanyStateChanged(AliRtcAudioAccompanyStateCode.fromNativeIndex(asp.state), AliRtcAudioAccompanyErrorCode.fromNativeIndex(asp.errorCode));
            AlivcLogger.info(TAG, "[API][End][Callback]onAudioAccompanyStateChanged");
        }
    }

    /**
     * Channel statistics. The parcel values are copied into a new AliRtcStats, so the listener
     * never sees the parcel itself.
     */
    void OnAliRtcStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            RtcStatsParcel rsp = new RtcStatsParcel();
            rsp.parse(param);
            if (rsp.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onAliRtcStats Parcelable Exception");
            }
            AliRtcStats aliRtcStats = new AliRtcStats();
            aliRtcStats.availableSendKbitrate = rsp.availableSendKbitrate;
            aliRtcStats.sentKbitrate = rsp.sentKbitrate;
            aliRtcStats.rcvdKbitrate = rsp.rcvdKbitrate;
            aliRtcStats.sentBytes = rsp.sentBytes;
            aliRtcStats.rcvdBytes = rsp.rcvdBytes;
            // The two CPU fields come from EngineMonitor when the callback runs, not from the
            // parcel, so they describe the moment of dispatch.
            aliRtcStats.cpuUsage = EngineMonitor.getCpuUsage();
            aliRtcStats.systemCpuUsage = EngineMonitor.getCpuLoad();
            aliRtcStats.videoRcvdKbitrate = rsp.videoRcvdKbitrate;
            aliRtcStats.videoSentKbitrate = rsp.videoSentKbitrate;
            aliRtcStats.callDuration = rsp.callDuration;
            aliRtcStats.sentLossRate = rsp.sentLossRate;
            aliRtcStats.sentLossPkts = rsp.sentLossPkts;
            aliRtcStats.sentExpectedPkts = rsp.sentExpectedPkts;
            aliRtcStats.rcvdLossRate = rsp.rcvdLossRate;
            aliRtcStats.rcvdLossPkts = rsp.rcvdLossPkts;
            aliRtcStats.rcvdExpectedPkts = rsp.rcvdExpectedPkts;
            aliRtcStats.lastmileDelay = rsp.lastmileDelay;
            listener.onAliRtcStats(aliRtcStats);
        }
    }

    /**
     * Audio stutter statistics. userId and desc are copied, while the track and reason module are
     * converted with fromNativeIndex.
     */
    void OnAliRTCAudioStutterStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            AudioStutterStatsParcel stats = new AudioStutterStatsParcel();
            stats.parse(param);
            if (stats.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onRtcLocalAudioStutterStats Parcelable Exception");
            }
            AliRtcEngine.AliRtcAudioStutterStats aliRtcAudioStutterStats = new AliRtcEngine.AliRtcAudioStutterStats();
            aliRtcAudioStutterStats.userId = stats.userId;
            aliRtcAudioStutterStats.desc = stats.desc;
            aliRtcAudioStutterStats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(stats.audioTrack);
            aliRtcAudioStutterStats.reasonModule = AliRtcEngine.AliRtcAudioModule.fromNativeIndex(stats.reasonModule);
            // This line carries the End prefix but is written before the listener call.
            AlivcLogger.info(TAG, "[API][End][Callback]onRtcAudioStutterStats"
                    + " uid=" + aliRtcAudioStutterStats.userId
                    + ", track=" + aliRtcAudioStutterStats.audioTrack
                    + ", reason=" + aliRtcAudioStutterStats.reasonModule
                    + ", desc=" + aliRtcAudioStutterStats.desc);
            listener.onRtcAudioStutterStats(aliRtcAudioStutterStats);
        }
    }

    /**
     * Local audio statistics. The track is converted with fromNativeIndex and the numeric fields
     * are copied one to one.
     */
    void OnAliRTCLocalAudioStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            LocalAudioStatsParcel stats = new LocalAudioStatsParcel();
            stats.parse(param);
            if (stats.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onRtcLocalAudioStats Parcelable Exception");
            }
            AliRtcLocalAudioStats aliRtcLocalAudioStats = new AliRtcLocalAudioStats();
            aliRtcLocalAudioStats.track = AliRtcAudioTrack.fromNativeIndex(stats.track);
            aliRtcLocalAudioStats.sentSamplerate = stats.sentSamplerate;
            aliRtcLocalAudioStats.numChannel = stats.numChannel;
            aliRtcLocalAudioStats.sentBitrate = stats.sentBitrate;
            aliRtcLocalAudioStats.sentLoss = stats.sentLoss;
            aliRtcLocalAudioStats.sentCount = stats.sentCount;
            aliRtcLocalAudioStats.targetEncodeBitrate = stats.targetEncodeBitrate;
            aliRtcLocalAudioStats.actualEncodeBitrate = stats.actualEncodeBitrate;
            aliRtcLocalAudioStats.rtt = stats.rtt;
            aliRtcLocalAudioStats.sendBytes = stats.sendBytes;
            listener.onRtcLocalAudioStats(aliRtcLocalAudioStats);
        }
    }

    /**
     * Remote audio statistics. Unlike the local case, userId is passed to the feedback report when
     * parsing fails.
     */
    void OnAliRTCRemoteAudioStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            RemoteAudioStatsParcel stats = new RemoteAudioStatsParcel();
            stats.parse(param);
            if (stats.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback(stats.userId, "", "onRtcRemoteAudioStats Parcelable Exception");
            }
            AliRtcRemoteAudioStats aliRtcRemoteAudioStats = new AliRtcRemoteAudioStats();
            aliRtcRemoteAudioStats.audioTrack = AliRtcAudioTrack.fromNativeIndex(stats.audioTrack);
            aliRtcRemoteAudioStats.sampleRate = stats.sampleRate;
            aliRtcRemoteAudioStats.channels = stats.channels;
            aliRtcRemoteAudioStats.quality = stats.quality;
            aliRtcRemoteAudioStats.audioLossRate = stats.audioLossRate;
            aliRtcRemoteAudioStats.rcvdBitrate = stats.rcvdBitrate;
            aliRtcRemoteAudioStats.totalFrozenTimes = stats.totalFrozenTimes;
            aliRtcRemoteAudioStats.audioTotalFrozenTime = stats.audioTotalFrozenTime;
            aliRtcRemoteAudioStats.audioTotalFrozenRate = stats.audioTotalFrozenRate;
            // The parcel's networkTransportDelay and jitterBufferDelay land in snake_case fields
            // of AliRtcRemoteAudioStats.
            aliRtcRemoteAudioStats.network_transport_delay = stats.networkTransportDelay;
            aliRtcRemoteAudioStats.jitter_buffer_delay = stats.jitterBufferDelay;
            aliRtcRemoteAudioStats.userId = stats.userId;
            aliRtcRemoteAudioStats.rtt = stats.rtt;
            aliRtcRemoteAudioStats.packetLossRate = stats.packetLossRate;
            aliRtcRemoteAudioStats.e2eDelay = stats.e2eDelay;
            aliRtcRemoteAudioStats.recvBytes = stats.recvBytes;
            listener.onRtcRemoteAudioStats(aliRtcRemoteAudioStats);
        }
    }

    /**
     * Local video statistics. The track goes through getAliRtcVideoTrack, and capture, encode,
     * send and render figures are copied unchanged.
     */
    void OnAliRTCLocalVideoStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            LocalVideoStatsParcel stats = new LocalVideoStatsParcel();
            stats.parse(param);
            if (stats.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback("", "", "onRtcLocalVideoStats Parcelable Exception");
            }
            AliRtcLocalVideoStats aliRtcLocalVideoStats = new AliRtcLocalVideoStats();
            aliRtcLocalVideoStats.track = AliRtcVideoTrack.getAliRtcVideoTrack(stats.track);
            aliRtcLocalVideoStats.captureWidth = stats.captureWidth;
            aliRtcLocalVideoStats.captureHeight = stats.captureHeight;
            aliRtcLocalVideoStats.encodeWidth = stats.encodeWidth;
            aliRtcLocalVideoStats.encodeHeight = stats.encodeHeight;
            aliRtcLocalVideoStats.targetEncodeBitrate = stats.targetEncodeBitrate;
            aliRtcLocalVideoStats.actualEncodeBitrate = stats.actualEncodeBitrate;
            aliRtcLocalVideoStats.sentBitrate = stats.sentBitrate;
            aliRtcLocalVideoStats.captureFps = stats.captureFps;
            aliRtcLocalVideoStats.sentFps = stats.sentFps;
            aliRtcLocalVideoStats.encodeFps = stats.encodeFps;
            aliRtcLocalVideoStats.avgQp = stats.avgQp;
            aliRtcLocalVideoStats.rtt = stats.rtt;
            aliRtcLocalVideoStats.videoSendBytes = stats.videoSendBytes;
            aliRtcLocalVideoStats.renderFps = stats.renderFps;
            aliRtcLocalVideoStats.codeType = stats.codeType;
            listener.onRtcLocalVideoStats(aliRtcLocalVideoStats);
        }
    }

    /**
     * Remote video statistics. This is the only handler that checks param for null, and it returns
     * before parsing when param is null.
     */
    void OnAliRTCRemoteVideoStatsJNI(byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            if (param == null) {
                return;
            }
            RemoteVideoStatsParcel stats = new RemoteVideoStatsParcel();
            stats.parse(param);
            if (stats.hasException()) {
                AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                if (null != aliRtcEngineImpl)
                    aliRtcEngineImpl.internalReportFeedback(stats.userId, "", "onRtcRemoteVideoStats Parcelable Exception");
            }
            AliRtcRemoteVideoStats aliRtcRemoteVideoStats = new AliRtcRemoteVideoStats();
            aliRtcRemoteVideoStats.track = AliRtcVideoTrack.getAliRtcVideoTrack(stats.track);
            aliRtcRemoteVideoStats.width = stats.width;
            aliRtcRemoteVideoStats.height = stats.height;
            aliRtcRemoteVideoStats.decodeFps = stats.decodeFps;
            aliRtcRemoteVideoStats.renderFps = stats.renderFps;
            aliRtcRemoteVideoStats.frozenTimes = stats.frozenTimes;
            aliRtcRemoteVideoStats.videoTotalFrozenTime = stats.videoTotalFrozenTime;
            aliRtcRemoteVideoStats.videoTotalFrozenRate = stats.videoTotalFrozenRate;
            aliRtcRemoteVideoStats.userId = stats.userId;
            aliRtcRemoteVideoStats.rtt = stats.rtt;
            aliRtcRemoteVideoStats.e2eDelay = stats.e2eDelay;
            aliRtcRemoteVideoStats.packetLossRate = stats.packetLossRate;
            aliRtcRemoteVideoStats.rtpLoss = stats.rtpLoss;
            aliRtcRemoteVideoStats.rtpCount = stats.rtpCount;
            aliRtcRemoteVideoStats.recvBitrate = stats.recvBitrate;
            aliRtcRemoteVideoStats.recvBytes = stats.recvBytes;
            listener.onRtcRemoteVideoStats(aliRtcRemoteVideoStats);
        }
    }

    /**
     * API execution report. result, the api name and the argument text are forwarded only when a
     * notify listener exists.
     */
    void OnCalledApiExecutedJNI(int result, String api, String methodArgs) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener != null) {
                listener.onCalledApiExecuted(result, api, methodArgs);
            }
        }
    }

    /**
     * Channel relay state change, forwarded as raw integers plus a description.
     */
    void OnChannelRelayStateChangedJNI(int state, int code, String desc) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            listener.onChannelRelayStateChanged(state, code, desc);
        }
    }

    /**
     * Completion of an external audio stream frame push. bRet and id are logged as publish and
     * pushSequence, then forwarded.
     */
    void onExternalAudioStreamFrameFinishedJNI(boolean bRet, int id) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify listener = getNotifyListener();
            if (listener == null) {
                return;
            }
            AlivcLogger.info(TAG, "onExternalAudioStreamFrameFinishedJNI, publish=" + bRet + ", pushSequence=" + id);
            listener.onExternalAudioStreamFrameFinished(bRet, id);
        }
    }

    /**
     * Publish and subscribe state changes, dispatched by type. Both listeners must be present
     * before anything is parsed, although only the event listener receives these callbacks.
     */
    void onTrackStateChangedJNI(int type, byte[] param) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener event_listener = getEventListener();
            if (event_listener == null) {
                return;
            }
            AliRtcEngineNotify notify_listener = getNotifyListener();
            if (notify_listener == null) {
                return;
            }
            // The type codes here are 46 to 53, 70 and 71; any other value reaches the empty
            // default and is ignored without logging.
            switch (type) {
                // Codes 70 and 46 share the audio publish block. Each code produces two listener
                // calls: the overload with a reason, then the one without.
                case RTC_Event_OnAudioTrackPublishStateChanged_Type:
                    // no-break
                case RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE: {
                    PublishStateParcel aps = new PublishStateParcel();
                    aps.parse(param);
                    if (aps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", aps.channel, "onAudioPublishStateChanged Parcelable Exception");
                    }
                    if (RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE == type) {
                        // State and reason values are indexed into values() arrays, so they must
                        // be valid ordinals. For example, oldState 0 and newState 1 select the
                        // first two AliRtcPublishState constants.
                        event_listener.onAudioPublishStateChanged(AliRtcPublishState.values()[aps.oldState], AliRtcPublishState.values()[aps.newState], aps.elapsed, aps.channel, AliRtcPublishStateChangedReason.values()[aps.reason]);
                        event_listener.onAudioPublishStateChanged(AliRtcPublishState.values()[aps.oldState], AliRtcPublishState.values()[aps.newState], aps.elapsed, aps.channel);
                    } else if (RTC_Event_OnAudioTrackPublishStateChanged_Type == type) {
                        // The track-aware pair adds the audio track, also taken by values()
                        // indexing, as the first argument.
                        event_listener.onAudioPublishStateChanged(AliRtcAudioTrack.values()[aps.audioTrack], AliRtcPublishState.values()[aps.oldState], AliRtcPublishState.values()[aps.newState], aps.elapsed, aps.channel, AliRtcPublishStateChangedReason.values()[aps.reason]);
                        event_listener.onAudioPublishStateChanged(AliRtcAudioTrack.values()[aps.audioTrack], AliRtcPublishState.values()[aps.oldState], AliRtcPublishState.values()[aps.newState], aps.elapsed, aps.channel);
                    }
                }
                break;

                // Video, dual-stream and screen-share publish changes follow the same pattern: the
                // reason overload first, then the overload without a reason.
                case RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE: {
                    PublishStateParcel vps = new PublishStateParcel();
                    vps.parse(param);
                    if (vps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", vps.channel, "onVideoPublishStateChanged Parcelable Exception");
                    }
                    event_listener.onVideoPublishStateChanged(AliRtcPublishState.values()[vps.oldState], AliRtcPublishState.values()[vps.newState], vps.elapsed, vps.channel, AliRtcPublishStateChangedReason.values()[vps.reason]);
                    event_listener.onVideoPublishStateChanged(AliRtcPublishState.values()[vps.oldState], AliRtcPublishState.values()[vps.newState], vps.elapsed, vps.channel);
                }
                break;

                case RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE: {
                    PublishStateParcel sps = new PublishStateParcel();
                    sps.parse(param);
                    if (sps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", sps.channel, "onDualStreamPublishStateChanged Parcelable Exception");
                    }
                    event_listener.onDualStreamPublishStateChanged(AliRtcPublishState.values()[sps.oldState], AliRtcPublishState.values()[sps.newState], sps.elapsed, sps.channel, AliRtcPublishStateChangedReason.values()[sps.reason]);
                    event_listener.onDualStreamPublishStateChanged(AliRtcPublishState.values()[sps.oldState], AliRtcPublishState.values()[sps.newState], sps.elapsed, sps.channel);
                }
                break;

                case RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE: {
                    PublishStateParcel sp = new PublishStateParcel();
                    sp.parse(param);
                    if (sp.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback("", sp.channel, "onScreenSharePublishStateChanged Parcelable Exception");
                    }
                    event_listener.onScreenSharePublishStateChanged(AliRtcPublishState.values()[sp.oldState], AliRtcPublishState.values()[sp.newState], sp.elapsed, sp.channel, AliRtcPublishStateChangedReason.values()[sp.reason]);
                    event_listener.onScreenSharePublishStateChanged(AliRtcPublishState.values()[sp.oldState], AliRtcPublishState.values()[sp.newState], sp.elapsed, sp.channel);
                }
                break;
                // Codes 71 and 50 share the audio subscribe block. Only one call is made, and the
                // code decides whether the audio track is included.
                case RTC_Event_OnAudioTrackSubscribeStateChanged_Type:
                    // no-break;
                case RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateParcel aps = new SubscribeStateParcel();
                    aps.parse(param);
                    if (aps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(aps.userId, aps.channel, "onAudioSubscribeStateChanged Parcelable Exception");
                    }
                    if (RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE == type) {
                        event_listener.onAudioSubscribeStateChanged(aps.userId, AliRtcSubscribeState.values()[aps.oldState], AliRtcSubscribeState.values()[aps.newState], aps.elapsed, aps.channel);
                    } else if (RTC_Event_OnAudioTrackSubscribeStateChanged_Type == type) {
                        event_listener.onAudioSubscribeStateChanged(aps.userId, AliRtcAudioTrack.values()[aps.audioTrack], AliRtcSubscribeState.values()[aps.oldState], AliRtcSubscribeState.values()[aps.newState], aps.elapsed, aps.channel);
                    }
                }
                break;

                // Video and screen-share subscribe changes each make a single call with userId,
                // the old and new states, elapsed and the channel.
                case RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateParcel vps = new SubscribeStateParcel();
                    vps.parse(param);
                    if (vps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(vps.userId, vps.channel, "onVideoSubscribeStateChanged Parcelable Exception");
                    }
                    event_listener.onVideoSubscribeStateChanged(vps.userId, AliRtcSubscribeState.values()[vps.oldState], AliRtcSubscribeState.values()[vps.newState], vps.elapsed, vps.channel);
                }
                break;

                case RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateParcel sps = new SubscribeStateParcel();
                    sps.parse(param);
                    if (sps.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(sps.userId, sps.channel, "onScreenShareSubscribeStateChanged Parcelable Exception");
                    }
                    event_listener.onScreenShareSubscribeStateChanged(sps.userId, AliRtcSubscribeState.values()[sps.oldState], AliRtcSubscribeState.values()[sps.newState], sps.elapsed, sps.channel);
                }
                break;

                // Subscribed stream type change. Old and new types are indexed into
                // AliRtcVideoStreamType.values().
                case RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE: {
                    StreamTypeParcel sst = new StreamTypeParcel();
                    sst.parse(param);
                    if (sst.hasException()) {
                        AliRtcEngineImpl aliRtcEngineImpl = mAliRtcEngineImplRef.get();
                        if (null != aliRtcEngineImpl)
                            aliRtcEngineImpl.internalReportFeedback(sst.userId, sst.channel, "onSubscribeStreamTypeChanged Parcelable Exception");
                    }
                    event_listener.onSubscribeStreamTypeChanged(sst.userId, AliRtcVideoStreamType.values()[sst.oldStreamType], AliRtcVideoStreamType.values()[sst.newStreamType], sst.elapsed, sst.channel);
                }
                break;

                default: {
                }
                break;
            }
        }
    }

    /**
     * Returns the device's Android API level from Build.VERSION.SDK_INT, logging before it
     * returns.
     */
    int GetApiLevel() {
        AlivcLogger.info(TAG, "[API][End][Callback]GetApiLevel");
        return Build.VERSION.SDK_INT;
    }

    // Listeners are held through weak references; the getters return null until they are set.
    void setEventListener(AliRtcEngineEventListener event_listener) {
        // Each call replaces the previous reference. Passing null, or letting the listener become
        // unreachable elsewhere, makes getEventListener return null, and event-listener events are
        // then dropped.
        mEventListenerRef = new WeakReference<>(event_listener);
    }

    /**
     * Replaces the notify listener reference in the same way; the caller has to keep the listener
     * strongly reachable for events to keep arriving.
     */
    void setNotifyListener(AliRtcEngineNotify notify_listener) {
        mNotifyListenerRef = new WeakReference<>(notify_listener);
    }

    /**
     * Null when the setter was never called or when the weakly held listener has been collected.
     */
    AliRtcEngineEventListener getEventListener() {
        return mEventListenerRef == null ? null : mEventListenerRef.get();
    }

    /**
     * Same null rule as getEventListener, applied to the notify listener.
     */
    AliRtcEngineNotify getNotifyListener() {
        return mNotifyListenerRef == null ? null : mNotifyListenerRef.get();
    }
}
