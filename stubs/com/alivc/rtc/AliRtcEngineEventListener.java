// Stand-in for the RTC engine SDK (com.alivc.rtc), not served and native: a plain device stand-in keeping its state in memory.
package com.alivc.rtc;

/**
 * Engine events about this side of the call (joining, connection, publishing, subscribing,
 * errors). Every method does nothing unless overridden; the stand-in calls each on the main
 * looper. Where the engine reports through the richest overload, the default of that overload
 * hands the event on to the simpler one, so a subclass may override either.
 */
public class AliRtcEngineEventListener {
    /** Called with the join result (0 = joined). */
    public void onJoinChannelResult(int result, String channel, int elapsed) { }

    /** Called by the engine; by default hands on to {@link #onJoinChannelResult(int, String, int)}. */
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
        onJoinChannelResult(result, channel, elapsed);
    }

    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) { }

    /** Local audio capture state: {@link AliRtcEngine#LOCAL_AUDIO_CAPTURE_STOPPED} or {@link AliRtcEngine#LOCAL_AUDIO_CAPTURE_STARTED}. */
    public void OnLocalAudioStateChanged(int state) { }

    public void OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType deviceType,
                                       AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exceptionType,
                                       String message) { }

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) { }

    /** By default hands on to {@link #onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState, AliRtcEngine.AliRtcPublishState, int, String)}. */
    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                                           AliRtcEngine.AliRtcPublishStateChangedReason reason) {
        onAudioPublishStateChanged(oldState, newState, elapsed, channel);
    }

    /** By default hands microphone events on to the overload without a track. */
    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack track,
                                           AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) {
        if (track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic || track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth) {
            onAudioPublishStateChanged(oldState, newState, elapsed, channel);
        }
    }

    /** Called by the engine; by default hands microphone events on to the overload with a reason and no track. */
    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack track,
                                           AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                                           AliRtcEngine.AliRtcPublishStateChangedReason reason) {
        if (track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic || track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth) {
            onAudioPublishStateChanged(oldState, newState, elapsed, channel, reason);
        }
    }

    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel) { }

    /** Called by the engine for the camera track; by default hands on to the overload without a reason. */
    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState,
                                           AliRtcEngine.AliRtcPublishState newState, int elapsed, String channel,
                                           AliRtcEngine.AliRtcPublishStateChangedReason reason) {
        onVideoPublishStateChanged(oldState, newState, elapsed, channel);
    }

    public void onAudioSubscribeStateChanged(String userId,
                                             AliRtcEngine.AliRtcSubscribeState oldState,
                                             AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) { }

    /** Called by the engine; by default hands microphone events on to the overload without a track. */
    public void onAudioSubscribeStateChanged(String userId, AliRtcEngine.AliRtcAudioTrack track,
                                             AliRtcEngine.AliRtcSubscribeState oldState,
                                             AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) {
        if (track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic || track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth) {
            onAudioSubscribeStateChanged(userId, oldState, newState, elapsed, channel);
        }
    }

    public void onVideoSubscribeStateChanged(String userId,
                                             AliRtcEngine.AliRtcSubscribeState oldState,
                                             AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) { }

    public void onScreenShareSubscribeStateChanged(String userId,
                                                   AliRtcEngine.AliRtcSubscribeState oldState,
                                                   AliRtcEngine.AliRtcSubscribeState newState, int elapsed, String channel) { }

    public void onOccurError(int error, String message) { }

    public void onConnectionLost() { }

    public void onConnectionRecovery() { }

    public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status,
                                         AliRtcEngine.AliRtcConnectionStatusChangeReason reason) { }
}
